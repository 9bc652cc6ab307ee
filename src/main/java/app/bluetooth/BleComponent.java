/*
 * Builds the object graph for the Bluetooth layer in three nested levels: a service-level
 * component made from a Context through builder(), a per-address device component, and a
 * per-connection component. Each level wires its providers once, in its constructor. It keeps a
 * reference to the enclosing level, so it can pass that level's providers on instead of building
 * new ones. Device components come from builders handed out by a provider in the service level.
 * Connection components come from builders handed out by a provider in the device level. Callers
 * reach the graph through the single-letter interface methods, which read the wired providers or
 * assemble new objects on each call.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import q1.e1_2;
import q1.g1_2;
import q1.h0_2;
import q1.h1_2;
import q1.i1_2;
import q1.j0_2;
import q1.j1_2;
import q1.k0_2;
import q1.l1_2;
import q1.m1_2;
import q1.n1_2;

import v1.i0_2;

@SuppressWarnings("unchecked")
public final class BleComponent {
    /**
     * Returns a new builder on each call. The expected sequence is a(context) and then build(),
     * which yields one ServiceComponentImpl holding the service-level graph.
     */
    public static ServiceComponent.ServiceComponentFactory builder() {
        return new ServiceComponentBuilder();
    }

    private static final class ServiceComponentBuilder
            implements ServiceComponent.ServiceComponentFactory {
        private Context context;

        @Override
        public ServiceComponentBuilder a(Context context) {
            this.context = k0.e_2.b(context);
            return this;
        }

        @Override
        public ServiceComponent build() {
            k0.e_2.a(context, Context.class);
            return new ServiceComponentImpl(context);
        }
    }

    /**
     * One instance per built service component. The nested device and connection levels read
     * several of its provider fields directly, such as handlerProvider, writeQueueProvider,
     * schedulerProvider, mainThreadProvider, executorProvider, gattCallbackProvider,
     * bluetoothManagerProvider and deviceInfoProvider. They share this level's provider objects
     * rather than wiring their own.
     */
    private static final class ServiceComponentImpl implements ServiceComponent {
        private l0.a_2<p1.b_2> bleFeatureProvider;
        private l0.a_2<o1.b_2.a_2> deviceBuilderProvider;
        private l0.a_2<o1.o_2> deviceStateProvider;
        private l0.a_2<t1.j_2> permissionsProvider;
        private l0.a_2<t1.f_2> scanPermissionProvider;
        private l0.a_2<t1.x_2> scanSettingsProvider;
        private l0.a_2<t1.b0_2> locationProvider;
        private l0.a_2<t1.a_2> callbackProvider;
        private l0.a_2<t1.d0_2> sessionProvider;
        private l0.a_2<t1.f0_2> bondProvider;
        private l0.a_2<t1.a0_2> gattProvider;
        private l0.a_2<t1.r_2> characteristicProvider;
        private l0.a_2<t1.t_2> characteristicWrapperProvider;
        private l0.a_2<t1.q_2> descriptorProvider;
        private l0.a_2<t1.h_2> serviceProvider;
        private l0.a_2<a3.q_2> schedulerProvider;
        private l0.a_2<ExecutorService> executorProvider;
        private l0.a_2<ServiceComponent.b_2> callbackFactoryProvider;
        private l0.a_2<t1.c_2> callbackHandlerProvider;
        private l0.a_2<String[][]> uuidsProvider;
        private l0.a_2<v1.j_2> deviceInfoProvider;
        private l0.a_2<l0_2> bleHelperProvider;
        private l0.a_2<g0_2> componentProvider;
        private l0.a_2<Context> contextProvider;
        private l0.a_2<ContentResolver> contentResolverProvider;
        private l0.a_2<LocationManager> locationManagerProvider;
        private l0.a_2<v1.l_2> bleAdapterProvider;
        private l0.a_2<v1.n_2> bluetoothGattProvider;
        private l0.a_2<Integer> sdkVersionProvider;
        private l0.a_2<Boolean> hasLocationProvider;
        private l0.a_2<String[][]> permissionCheckerProvider;
        private l0.a_2<v1.p_2> bleScannerProvider;
        private l0.a_2<Boolean> bluetoothEnabledProvider;
        private l0.a_2<v1.z_2> bleStateProvider;
        private l0.a_2<v1.b0_2> bleStateObserverProvider;
        private l0.a_2<BluetoothManager> bluetoothManagerProvider;
        private l0.a_2<v1.c_2> bluetoothAdapterProvider;
        private l0.a_2<v1.f0_2> handlerProvider;
        private l0.a_2<ExecutorService> executorServiceProvider;
        private l0.a_2<a3.q_2> mainThreadProvider;
        private l0.a_2<u1.b_2> writeQueueImplProvider;
        private l0.a_2<u1.a_2> writeQueueProvider;
        private l0.a_2<e0_2> gattCallbackProvider;
        private l0.a_2<v1.w_2> gattOperationProvider;
        private l0.a_2<v1.u_2> scanResultProvider;
        private l0.a_2<a3.k_2<Boolean>> autoConnectProvider;
        private l0.a_2<v1.r_2> connectionProvider;

        private final Context context;

        private ServiceComponentImpl(Context context) {
            this.context = context;
            // Runs from the constructor, so every provider field is assigned before a() or any
            // nested component can read it.
            initialize(context);
        }

        /**
         * Order matters here. Many fields are assigned inside the argument of the call that
         * consumes them, and each factory receives the provider objects as they stand at that
         * moment. Moving a line above the assignment of a provider it takes would pass null, since
         * fields start null. For example, contextProvider is set in the first statement and then
         * feeds locationManagerProvider, bluetoothGattProvider and sdkVersionProvider.
         */
        private void initialize(Context context) {
            contentResolverProvider = i_2.a(contextProvider = k0.d_2.a(context));
            // The cast stores one object twice: in the generic field and in a local of its
            // concrete type r_2, which bleAdapterProvider then receives. The other typed locals
            // below follow the same pattern.
            r_2 locationManagerFactory = (r_2) (locationManagerProvider = r_2.a(contextProvider));
            bleAdapterProvider = v1.m_2.a(contentResolverProvider, locationManagerFactory);
            bluetoothGattProvider = k0.b_2.b(v1.o_2.a(contextProvider));
            sdkVersionProvider = y_2.a(contextProvider);
            hasLocationProvider = k0.b_2.b(q_2.a(contextProvider));
            v_2 permissionCheckerFactory = (v_2) (permissionCheckerProvider = v_2.a(j_2.a(), sdkVersionProvider, hasLocationProvider));
            bleScannerProvider = k0.b_2.b(v1.q_2.a(bluetoothGattProvider, permissionCheckerFactory));
            bluetoothEnabledProvider = o_2.a(contextProvider, j_2.a());
            bleStateProvider = v1.a0_2.a(bleAdapterProvider, bleScannerProvider,
                    sdkVersionProvider, j_2.a(), bluetoothEnabledProvider);
            bleStateObserverProvider = v1.c0_2.a(bleAdapterProvider, bleScannerProvider,
                    bluetoothEnabledProvider, hasLocationProvider);
            bluetoothAdapterProvider = v1.d_2.a(bluetoothManagerProvider = f_2.a(contextProvider));
            handlerProvider = v1.g0_2.a(b_2.a());
            // Built inside out. executorServiceProvider comes first and feeds mainThreadProvider,
            // which feeds writeQueueImplProvider, whose wrapped result becomes writeQueueProvider.
            // This one statement sets all four fields.
            writeQueueProvider = k0.b_2.b(writeQueueImplProvider = u1.c_2.a(
                    mainThreadProvider = k0.b_2.b(e_2.a(executorServiceProvider = k0.b_2.b(d_2.a())))));
            gattCallbackProvider = f0_2.a(contextProvider);
            t_2 gattOperationFactory = (t_2) (gattOperationProvider = t_2.a(j_2.a(),
                    v1.y_2.a(), bleStateProvider, bleStateObserverProvider));
            scanResultProvider = v1.v_2.a(contextProvider, gattOperationFactory);
            s_2 autoConnectFactory = (s_2) (autoConnectProvider = s_2.a(j_2.a(), scanResultProvider));
            connectionProvider = v1.s_2.a(handlerProvider, (l0.a_2) gattCallbackProvider,
                    autoConnectFactory, gattOperationProvider, g_2.a());
            bleFeatureProvider = k0.b_2.b(p1.c_2.a());

            // Each get() returns a new DeviceComponentBuilder tied to this service component, so
            // any device component built from it reuses this level's providers.
            l0.a_2 deviceBuilderFactory = deviceBuilderProvider = new l0.a_2<o1.b_2.a_2>() {
                @Override
                public o1.b_2.a_2 get() {
                    return new DeviceComponentBuilder(ServiceComponentImpl.this);
                }
            };

            deviceStateProvider = k0.b_2.b(o1.p_2.a(bleFeatureProvider, deviceBuilderFactory));
            permissionsProvider = k0.b_2.b(p_2.a(j_2.a(), t1.l_2.a(), t1.n_2.a()));
            scanPermissionProvider = k0.b_2.b(t1.g_2.a(i0_2.a(), permissionsProvider));
            t1.y_2 scanSettingsFactory = (t1.y_2) (scanSettingsProvider = t1.y_2.a(g_2.a()));
            locationProvider = t1.c0_2.a(handlerProvider, scanPermissionProvider, scanSettingsFactory);
            t1.b_2 callbackFactory = (t1.b_2) (callbackProvider = t1.b_2.a(j_2.a()));
            sessionProvider = t1.e0_2.a(handlerProvider, scanPermissionProvider, scanSettingsProvider, callbackFactory);
            bondProvider = t1.g0_2.a(handlerProvider, scanPermissionProvider, scanSettingsProvider, callbackProvider);
            gattProvider = k0.b_2.b(x_2.a(j_2.a(), locationProvider, sessionProvider, bondProvider));
            characteristicWrapperProvider = t1.u_2.a(
                    characteristicProvider = t1.s_2.a(handlerProvider, gattOperationProvider), g_2.a());
            descriptorProvider = w_2.a(j_2.a(), characteristicProvider, characteristicWrapperProvider);
            serviceProvider = t1.i_2.a(deviceStateProvider);
            schedulerProvider = k0.b_2.b(c_2.a());
            l0.a_2 executor = executorProvider = k0.b_2.b(h_2.a());
            callbackFactoryProvider = n_2.a(executorServiceProvider, schedulerProvider, executor);
            callbackHandlerProvider = t1.d_2.a(handlerProvider, callbackProvider, scanPermissionProvider, serviceProvider);
            u_2 uuidsFactory = (u_2) (uuidsProvider = u_2.a(j_2.a(), sdkVersionProvider));
            deviceInfoProvider = k0.b_2.b(v1.k_2.a(bluetoothGattProvider, uuidsFactory));
            // Comes last because bleHelperProvider takes sixteen arguments, most of them providers
            // assigned above. componentProvider wraps it, and a() reads componentProvider.
            componentProvider = k0.b_2.b(bleHelperProvider = m0_2.a(bluetoothAdapterProvider,
                    handlerProvider, writeQueueProvider,
                    (l0.a_2) gattCallbackProvider, i0_2.a(),
                    gattOperationProvider, connectionProvider,
                    deviceStateProvider, gattProvider,
                    descriptorProvider, (l0.a_2) serviceProvider,
                    mainThreadProvider, callbackFactoryProvider, (l0.a_2) callbackHandlerProvider,
                    bleScannerProvider, deviceInfoProvider));
        }

        /**
         * Builds a new v1.f0_2 from ServiceComponent.c_2.a() on every call.
         * DeviceComponentImpl.device() uses it, so each BluetoothDevice it makes gets its own
         * instance instead of the one behind handlerProvider.
         */
        private v1.f0_2 createFactory() {
            return new v1.f0_2(ServiceComponent.c_2.a());
        }

        @Override
        public g0_2 a() {
            return componentProvider.get();
        }
    }

    /**
     * Per-address level, built by DeviceComponentBuilder. It wires its own providers around the
     * address and borrows handlerProvider, writeQueueProvider, schedulerProvider and
     * deviceInfoProvider from the service component it holds.
     */
    private static final class DeviceComponentImpl implements o1.b_2 {
        private l0.a_2<String> addressProvider;
        private l0.a_2<BluetoothDevice> deviceProvider;
        private l0.a_2<q1.c_2.a_2> connectionBuilderProvider;
        private l0.a_2<q1.s_2> connectionProvider;
        private l0.a_2<k1.b_2<n0_2.a_2>> stateProvider;
        private l0.a_2 deviceFactoryProvider;
        private l0.a_2<q1.l_2> gattHelperProvider;
        private l0.a_2<s1.x_2> connectionHelperProvider;
        private final ServiceComponentImpl serviceComponent;
        private final String address;

        private DeviceComponentImpl(ServiceComponentImpl serviceComponent,
                                    String address) {
            this.serviceComponent = serviceComponent;
            this.address = address;
            initialize(address);
        }

        /**
         * Rebuilds the device from the stored address on each call, instead of going through
         * deviceProvider. ConnectionComponentImpl.b() calls it.
         */
        private BluetoothDevice device() {
            return o1.d_2.c(address, serviceComponent.createFactory());
        }

        private void initialize(String address) {
            // addressProvider is set inside this argument. ConnectionComponentImpl also reads it
            // for its bonding, connection-state and gatt-manager providers, so this statement must
            // stay first.
            deviceProvider = o1.d_2.a(addressProvider = k0.d_2.a(address),
                    serviceComponent.handlerProvider);

            // Each get() returns a new ConnectionComponentBuilder bound to this device component
            // and its service component. connectionProvider below receives this provider.
            connectionBuilderProvider = new l0.a_2<q1.c_2.a_2>() {
                @Override
                public q1.c_2.a_2 get() {
                    return new ConnectionComponentBuilder(DeviceComponentImpl.this.serviceComponent, DeviceComponentImpl.this);
                }
            };

            connectionProvider = q1.t_2.a(serviceComponent.writeQueueProvider,
                    connectionBuilderProvider, serviceComponent.schedulerProvider);
            // deviceFactoryProvider and gattHelperProvider both receive this same stateProvider
            // object.
            l0.a_2 state = stateProvider = k0.b_2.b(o1.f_2.a());
            deviceFactoryProvider = k0.b_2.b(o1.n_2.a(
                    deviceProvider, (l0.a_2) connectionProvider, state,
                    serviceComponent.deviceInfoProvider));
            gattHelperProvider = k0.b_2.b(o1.e_2.a(stateProvider));
            connectionHelperProvider = o1.h_2.a(g_2.a());
        }

        /**
         * Builds a new s1.x_2 from g_2.c() on each call, for ConnectionComponentImpl.b(). The gatt
         * manager there instead takes connectionHelperProvider, which is built from g_2.a().
         */
        private s1.x_2 connectionHelper() {
            return o1.g_2.a(g_2.c());
        }

        @Override
        public p0_2 a() {
            return (p0_2) deviceFactoryProvider.get();
        }
    }

    /**
     * Per-connection level, built by ConnectionComponentBuilder from autoConnect, a second flag
     * and an r0_2 config. It reads providers from both the device component and the service
     * component. a() collects three provider results into a set, and b() assembles a new object on
     * each call.
     */
    private static final class ConnectionComponentImpl implements q1.c_2 {
        private l0.a_2<q1.b0_2> pendingProvider;
        private l0.a_2<s1.g_2> gattManagerProvider;
        private l0.a_2 stateProvider;
        private l0.a_2<q1.a_2> adapterProvider;
        private l0.a_2 bondingProvider;
        private l0.a_2<i1_2> discoveryProvider;
        private l0.a_2<u1.e_2> connectionStateProvider;
        private l0.a_2<BluetoothGatt> gattProvider;
        private l0.a_2<r1.c_2> serviceDiscoveryProvider;
        private l0.a_2<r0_2> configProvider;
        private l0.a_2<s1.x_2> gattJobProviderHolder;
        private l0.a_2<s1.n_2> readProvider;
        private l0.a_2<s1.l_2> writeProvider;
        private l0.a_2 readHelperProvider;
        private l0.a_2 notifyProvider;
        private l0.a_2 characteristicProvider;
        private l0.a_2 descriptorProvider;
        private l0.a_2<g1_2> requestQueue;
        private l0.a_2 requestProvider;
        private l0.a_2<j0_2> readWriteProvider;
        private l0.a_2<Boolean> flagProvider;
        private l0.a_2<q1.e0_2> retryProvider;
        private l0.a_2<h0_2> timerProvider;
        private l0.a_2<m1_2> clockProvider;
        private l0.a_2<q1.d0_2> scanProvider;

        private final ServiceComponentImpl serviceComponent;
        private final DeviceComponentImpl deviceComponent;
        private final Boolean autoConnect;

        private ConnectionComponentImpl(ServiceComponentImpl serviceComponent,
                                        DeviceComponentImpl deviceComponent, Boolean autoConnect, Boolean flag, r0_2 config) {
            this.serviceComponent = serviceComponent;
            this.deviceComponent = deviceComponent;
            this.autoConnect = autoConnect;
            initialize(autoConnect, flag, config);
        }

        private v1.b_2 provideBleHelper() {
            return new v1.b_2(serviceComponent.context);
        }

        /**
         * As in the service level, fields are assigned in the arguments that use them.
         * adapterProvider and bondingProvider must exist before discoveryProvider.
         * discoveryProvider must in turn exist before the read, write, characteristic and
         * descriptor providers that take it.
         */
        private void initialize(Boolean autoConnect, Boolean flag, r0_2 config) {
            adapterProvider = k0.b_2.b(q1.b_2.a());
            bondingProvider = k0.b_2.b(q1.a0_2.a(deviceComponent.addressProvider,
                    serviceComponent.handlerProvider, serviceComponent.gattCallbackProvider));
            discoveryProvider = k0.b_2.b(j1_2.a(serviceComponent.schedulerProvider, adapterProvider,
                    bondingProvider, q1.r0_2.a()));
            connectionStateProvider = k0.b_2.b(u1.f_2.a(deviceComponent.addressProvider, bondingProvider,
                    serviceComponent.executorProvider, serviceComponent.mainThreadProvider));
            gattProvider = q1.g_2.a(adapterProvider);
            serviceDiscoveryProvider = r1.d_2.a(q1.h_2.a());
            configProvider = k0.d_2.a(config);
            q1.j_2 gattJobFactory = (q1.j_2) (gattJobProviderHolder = q1.j_2.a(g_2.a(), configProvider));
            readProvider = s1.o_2.a(discoveryProvider, gattProvider, gattJobFactory);
            s1.m_2 writeFactory = (s1.m_2) (writeProvider = s1.m_2.a(discoveryProvider, gattProvider,
                    serviceDiscoveryProvider, gattJobProviderHolder, serviceComponent.mainThreadProvider,
                    g_2.a(), readProvider));
            readHelperProvider = k0.b_2.b(l1_2.a((l0.a_2) connectionStateProvider, gattProvider,
                    (l0.a_2) writeFactory));
            notifyProvider = k0.b_2.b(q1.v_2.a((l0.a_2) connectionStateProvider, (l0.a_2) writeProvider));
            characteristicProvider = k0.b_2.b(e1_2.a(m_2.a(), l_2.a(), k_2.a(),
                    gattProvider, discoveryProvider, notifyProvider));
            descriptorProvider = k0.b_2.b(q1.p0_2.a(discoveryProvider, q1.f_2.a()));
            // requestQueue is created with no arguments and handed to requestProvider and
            // readWriteProvider. This happens before the provider it is later linked to exists,
            // because that provider itself takes readWriteProvider.
            l0.a_2 request = requestProvider = k0.b_2.b(q1.m0_2.a(requestQueue = new k0.a_2<>(), q1.e_2.a()));
            readWriteProvider = k0_2.a((l0.a_2) connectionStateProvider, request, (l0.a_2) requestQueue,
                    (l0.a_2) writeProvider);
            flagProvider = k0.d_2.a(flag);
            timerProvider = q1.i0_2.a(retryProvider = q1.f0_2.a(q1.h_2.a()));
            n1_2 clockFactory = (n1_2) (clockProvider = n1_2.a(retryProvider));
            pendingProvider = q1.c0_2.a(scanProvider = q1.i_2.a(flagProvider, timerProvider, clockFactory));
            // Passes requestQueue and a provider built from eleven others to k0.a_2.a. This must
            // come after readWriteProvider is assigned, and c() reads requestQueue.
            k0.a_2.a(requestQueue, k0.b_2.b(h1_2.a((l0.a_2) connectionStateProvider,
                    discoveryProvider, gattProvider, readHelperProvider, characteristicProvider,
                    descriptorProvider, notifyProvider, (l0.a_2) writeProvider, (l0.a_2) readWriteProvider,
                    serviceComponent.mainThreadProvider, pendingProvider)));
            gattManagerProvider = s1.h_2.a(
                    discoveryProvider, adapterProvider, deviceComponent.addressProvider,
                    serviceComponent.bluetoothManagerProvider, serviceComponent.mainThreadProvider,
                    deviceComponent.connectionHelperProvider, deviceComponent.gattHelperProvider);
            // Wired last: the gatt manager it wraps needs both device-level helper providers plus
            // the discovery and adapter providers from above.
            stateProvider = k0.b_2.b(q1.x_2.a(serviceComponent.writeQueueProvider, gattManagerProvider));
        }

        @Override
        public Set<q1.m_2> a() {
            return k0.f_2.<q1.m_2>c(3).a((q1.m_2) descriptorProvider.get()).a((q1.m_2) stateProvider.get()).a(connectionStateProvider.get()).b();
        }

        @Override
        public s1.c_2 b() {
            return s1.d_2.a(deviceComponent.device(),
                    provideBleHelper(),
                    discoveryProvider.get(),
                    adapterProvider.get(),
                    deviceComponent.connectionHelper(), autoConnect, deviceComponent.gattHelperProvider.get());
        }

        @Override
        public n0_2 c() {
            return requestQueue.get();
        }

        @Override
        public i1_2 d() {
            return discoveryProvider.get();
        }
    }

    private static final class DeviceComponentBuilder implements o1.b_2.a_2 {
        private String address;
        private final ServiceComponentImpl serviceComponent;

        private DeviceComponentBuilder(ServiceComponentImpl serviceComponent) {
            this.serviceComponent = serviceComponent;
        }

        @Override
        public DeviceComponentBuilder a(String address) {
            this.address = k0.e_2.b(address);
            return this;
        }

        @Override
        public o1.b_2 build() {
            // The address stays null unless a(address) ran. It is passed with String.class to
            // k0.e_2.a before the component is built around it.
            k0.e_2.a(address, String.class);
            return new DeviceComponentImpl(serviceComponent, address);
        }
    }

    /**
     * autoConnect, secondFlag and config are set through a, b and c in any order. build passes
     * each to k0.e_2.a with its class before creating the component.
     */
    private static final class ConnectionComponentBuilder implements q1.c_2.a_2 {
        private Boolean autoConnect;
        private Boolean secondFlag;
        private r0_2 config;
        private final ServiceComponentImpl serviceComponent;
        private final DeviceComponentImpl deviceComponent;

        private ConnectionComponentBuilder(ServiceComponentImpl serviceComponent, DeviceComponentImpl deviceComponent) {
            this.serviceComponent = serviceComponent;
            this.deviceComponent = deviceComponent;
        }

        @Override
        public q1.c_2 build() {
            k0.e_2.a(autoConnect, Boolean.class);
            k0.e_2.a(secondFlag, Boolean.class);
            k0.e_2.a(config, r0_2.class);
            return new ConnectionComponentImpl(serviceComponent, deviceComponent, autoConnect, secondFlag, config);
        }

        @Override
        public ConnectionComponentBuilder a(boolean autoConnect) {
            this.autoConnect = k0.e_2.b(autoConnect);
            return this;
        }

        @Override
        public ConnectionComponentBuilder c(r0_2 config) {
            this.config = k0.e_2.b(config);
            return this;
        }

        @Override
        public ConnectionComponentBuilder b(boolean flag) {
            this.secondFlag = k0.e_2.b(flag);
            return this;
        }
    }
}
