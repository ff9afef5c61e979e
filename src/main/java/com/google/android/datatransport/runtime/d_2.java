/*
 * Wires a Context into a graph of providers for an event store, schedulers, an uploader and a
 * TransportRuntime, and exposes the store and the runtime through two accessors. A builder comes
 * from a(), must receive a non-null Context through its a(Context), and then f() checks that
 * Context and constructs the nested c_2 component, whose constructor builds every provider at
 * once. Providers wrapped by DoubleCheck hand out one shared instance per component, while the
 * unwrapped ones create a new object on each get().
 */
package com.google.android.datatransport.runtime;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.dagger.internal.DaggerGenerated;
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@DaggerGenerated
public final class d_2 {

  /**
   * Returns a new builder on each call, so each component built from one has its own DoubleCheck
   * instances.
   */
  public static f_2.a_2 a() {
    return new b_2();
  }

  public static final class b_2 implements f_2.a_2 {
    public Context context;

    public b_2() {}

    @Override
    public b_2 a(Context context) {
      // Fails at once on a null Context rather than later in f(); calling it again replaces the
      // stored Context.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public f_2 f() {
      // Throws if a(Context) was never called, so that call must come before f(); the Context is
      // the only required input.
      Preconditions.checkBuilderRequirement(context, Context.class);
      return new c_2(context);
    }
  }

  /**
   * Inside d_2 the name c_2 means this nested class, which shadows the top-level c_2 of the same
   * package.
   */
  public static final class c_2 extends f_2 {
    public final c_2 component = this;

    public Provider<Context> contextProvider;

    public Provider creationContextFactoryProvider;

    public Provider metadataBackendRegistryProvider;

    public Provider<Executor> executorProvider;

    public Provider schemaManagerProvider;

    public Provider<String> packageNameProvider;

    public Provider<SQLiteEventStore> eventStoreProvider;

    public Provider<SchedulerConfig> schedulerConfigProvider;

    public Provider<WorkScheduler> workSchedulerProvider;

    public Provider<DefaultScheduler> defaultSchedulerProvider;

    public Provider<Uploader> uploaderProvider;

    public Provider<WorkInitializer> workInitializerProvider;

    public Provider<TransportRuntime> transportRuntimeProvider;

    public c_2(Context contextParam) {

      initialize(contextParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final Context contextParam) {
      // Order matters: each provider field must be assigned before a later factory reads it, or
      // null would be passed; contextProvider comes first because most factories take it, and
      // transportRuntimeProvider comes last because it consumes the scheduler, uploader and
      // initializer providers.
      this.contextProvider = InstanceFactory.create(contextParam);
      this.creationContextFactoryProvider = CreationContextFactory_Factory.create(contextProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());
      // DoubleCheck makes every consumer see one registry instance, while the unwrapped
      // creationContextFactoryProvider builds a fresh object on each get().
      this.metadataBackendRegistryProvider = DoubleCheck.provider(MetadataBackendRegistry_Factory.create(contextProvider, creationContextFactoryProvider));
      this.executorProvider = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
      this.schemaManagerProvider = SchemaManager_Factory.create(contextProvider, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());
      this.packageNameProvider = DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(contextProvider));
      // This one memoized SQLiteEventStore is passed to several consumers below, sometimes into
      // more than one parameter slot through raw Provider casts, so they all share the same store
      // instance that a() returns.
      this.eventStoreProvider = DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), schemaManagerProvider, packageNameProvider));
      this.schedulerConfigProvider = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());
      this.workSchedulerProvider = SchedulingModule_WorkSchedulerFactory.create(contextProvider, (Provider) eventStoreProvider, schedulerConfigProvider, TimeModule_UptimeClockFactory.create());
      // This provider is not wrapped in DoubleCheck, so each get() builds a new DefaultScheduler
      // over the shared executor, registry and store.
      this.defaultSchedulerProvider = DefaultScheduler_Factory.create(executorProvider, metadataBackendRegistryProvider, workSchedulerProvider, (Provider) eventStoreProvider, (Provider) eventStoreProvider);
      this.uploaderProvider = Uploader_Factory.create(contextProvider, metadataBackendRegistryProvider, (Provider) eventStoreProvider, workSchedulerProvider, executorProvider, (Provider) eventStoreProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), (Provider) eventStoreProvider);
      this.workInitializerProvider = WorkInitializer_Factory.create(executorProvider, (Provider) eventStoreProvider, workSchedulerProvider, (Provider) eventStoreProvider);
      this.transportRuntimeProvider = DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), (Provider) defaultSchedulerProvider, uploaderProvider, workInitializerProvider));
    }

    @Override
    public EventStore a() {
      // Repeated calls return the same memoized store instance for this component.
      return eventStoreProvider.get();
    }

    @Override
    public TransportRuntime b() {
      // Returns the one TransportRuntime memoized for this component, which is created on the
      // first call from the providers above.
      return transportRuntimeProvider.get();
    }
  }
}
