package com.valtarex.protocols.asxr;

public interface AsxrCredentialFactory {
  /**
   * Retrieves certificate credentials used by ASXR for the given connection data.
   */
  public AsxrCredentials getCredentials(Object connectionData);

  /**
   * Retrieves credentials to use when a connection for an unknown host is to be made.
   */
  public AsxrCredentials getDefaultCredentials(String host);
}
