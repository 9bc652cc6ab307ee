/*
 * A JNI bridge to the native library "dblite", which the static initializer loads once when the
 * class is first initialized. Every String getter is implemented in native code. getInstance hands
 * out one lazily created object, and getLocalizedDatabase picks the Russian or English database
 * text from the default locale.
 */
package com.obdatix.app;

import java.util.Locale;

public class DBLite {
	
	public native String getentry1();
	public native String getentry2();
	public native String getentry3();
	public native String getentry4();
	public native String getentry5();

	public native String getentry6();
	public native String getentry7();
	public native String getentry11();
	public native String getentry13();
	public native String getentry16();

	public native String getentry17();
	public native String getentry18();
	public native String getentry19();
	public native String getentry20();
	public native String getentry21();

	public native String getentry22();
	public native String getentry23();
	public native String getentry24();
	public native String getentry25();
	public native String getentry26();

	public native String getentry27();
	public native String getentry28();

    public native String getDBEn();
    public native String getDBRu();
    public native String getDBOther();

    private static DBLite instance = null;

    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError
        // before any getter can run.
        System.loadLibrary("dblite");
    }

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static DBLite getInstance() {
        if (instance == null) {
            instance = new DBLite();
        }

        return instance;
    }

    /**
     * Return localized version of the native DB:
     * the RU version for Russian, the EN version otherwise.
     */
    public String getLocalizedDatabase() {
        // getLanguage gives the language code only, so ru_RU and ru_UA both yield "ru" and get
        // getDBRu(), while "en", "de" or "uk" all get getDBEn().
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("ru"))
            return getDBRu();
        else
            return getDBEn();
    }

}
