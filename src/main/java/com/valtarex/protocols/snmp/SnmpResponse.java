package com.valtarex.protocols.snmp;

/**
 * The SnmpResponse class provides the error information and <code>VarBindList</code>
 * for an SNMP Response PDU.
 */
public class SnmpResponse
{
  private VarBindList varBindList = null;
  private int errorStatus = 0;
  private int errorIndex = 0;

  public SnmpResponse(VarBindList varBindList, int errorStatus, int errorIndex)
  {
    this.varBindList = varBindList;
    this.errorStatus = errorStatus;
    this.errorIndex = errorIndex;
  }

  public VarBindList getVarBindList()
  {
    return varBindList;
  }

  public int getErrorStatus()
  {
    return errorStatus;
  }

  public int getErrorIndex()
  {
    return errorIndex;
  }

  public boolean hasError()
  {
    return errorStatus != SnmpErrorStatus.NOERROR;
  }
}
