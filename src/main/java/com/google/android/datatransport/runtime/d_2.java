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

/**
 * Wires the transport runtime's dependencies; the builder needs a Context before it can build.
 */
@DaggerGenerated
public final class d_2 {

  /**
   * Each call returns a fresh builder with no context set.
   */
  public static f_2.a_2 a() {
    return new b_2();
  }

  public static final class b_2 implements f_2.a_2 {
    public Context a;

    public b_2() {}

    @Override
    public b_2 a(Context context) {
      // Rejects null at once rather than at build time.
      this.a = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public f_2 f() {
      // Throws if the context setter was never called.
      Preconditions.checkBuilderRequirement(a, Context.class);
      return new c_2(a);
    }
  }

  public static final class c_2 extends f_2 {
    public final c_2 X = this;

    public Provider<Context> Z;

    public Provider y0;

    public Provider z0;

    public Provider<Executor> Y;

    public Provider A0;

    public Provider<String> B0;

    public Provider<SQLiteEventStore> C0;

    public Provider<SchedulerConfig> D0;

    public Provider<WorkScheduler> E0;

    public Provider<DefaultScheduler> F0;

    public Provider<Uploader> G0;

    public Provider<WorkInitializer> H0;

    public Provider<TransportRuntime> I0;

    public c_2(Context contextParam) {

      c(contextParam);

    }

    @SuppressWarnings("unchecked")
    public final void c(final Context contextParam) {
      this.Z = InstanceFactory.create(contextParam);
      this.y0 = CreationContextFactory_Factory.create(Z, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());
      // DoubleCheck turns this into one lazily created instance per component; the unwrapped
      // factories build a new object on every get.
      this.z0 = DoubleCheck.provider(MetadataBackendRegistry_Factory.create(Z, y0));
      this.Y = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
      this.A0 = SchemaManager_Factory.create(Z, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());
      this.B0 = DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(Z));
      // The event store is a single shared instance; the raw Provider casts below pass it for
      // several parameters with different declared types.
      this.C0 = DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), A0, B0));
      // Not wrapped, so each get yields a new config.
      this.D0 = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());
      this.E0 = SchedulingModule_WorkSchedulerFactory.create(Z, (Provider) C0, D0, TimeModule_UptimeClockFactory.create());
      this.F0 = DefaultScheduler_Factory.create(Y, z0, E0, (Provider) C0, (Provider) C0);
      this.G0 = Uploader_Factory.create(Z, z0, (Provider) C0, E0, Y, (Provider) C0, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), (Provider) C0);
      this.H0 = WorkInitializer_Factory.create(Y, (Provider) C0, E0, (Provider) C0);
      // The runtime is created once, so the scheduler, uploader and work initializer it receives
      // are built only on that first get.
      this.I0 = DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), (Provider) F0, G0, H0));
    }

    @Override
    public EventStore a() {
      // Returns the same store on every call, shared with the runtime's collaborators.
      return C0.get();
    }

    @Override
    public TransportRuntime b() {
      // Built on the first call; later calls return the same runtime.
      return I0.get();
    }
  }
}
