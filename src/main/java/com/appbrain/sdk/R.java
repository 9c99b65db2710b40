package com.appbrain.sdk;

public final class R {
  public static final class bool {
      public static final int appbrain_job_service_enabled = 0x7f0a0003;
  }
}
