package com.valtarex.protocols.asxr;

public interface AsxrConstants {
  /** Required port to build a correct URL */
  public static final int PORT = 3502;
  /** Path to the servlet. */
  public static final String CONTEXT_PATH = "";
  /** The HTTP header that indicated the UDS name of the appliance. */
  public static final String HTTP_HEADER_NAME = "Valtarex-Appliance-Name";
  /** The HTTP header that indicates the appliance ID. */
  public static final String HTTP_HEADER_ID = "Valtarex-Appliance-Id";
  /**
   * Timeout, in milliseconds, used to wait for the appliance ID when an event is received.
   */
  public static final int ID_TIMEOUT = Integer.getInteger("AsxrConstants.ID_TIMEOUT", 5000).intValue();

  /** Timeout, in milliseconds, for waiting for a response when doing RPC. */
  public static final int REQUEST_TIMEOUT = Integer.getInteger("AsxrConstants.REQUEST_TIMEOUT", 30000).intValue();
}
