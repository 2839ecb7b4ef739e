/*
 * Holder for a response's request id, error status, error index and variable-binding list. Each
 * field is set only by the constructor and read through a getter.
 */
package com.valtarex.protocols.snmp;

public class GetResponse {
	private int requestId;
	private int errorStatus;
	private int errorIndex;
	private VarBindList varBindList;

	/**
	 * Takes the list first and the three ints after it.
	 */
	public GetResponse(VarBindList varBindList, 
		int requestId, int errorStatus, int errorIndex) {
		this.varBindList= varBindList;
		this.requestId= requestId;
		this.errorStatus= errorStatus;
		this.errorIndex= errorIndex;
	}

	public int getRequestId() {
		return this.requestId;
	}

	public int getErrorStatus() {
		return this.errorStatus;
	}

	public int getErrorIndex() {
		return this.errorIndex;
	}

	public VarBindList getVarBindList() {
		// Returns the stored reference itself.
		return this.varBindList;
	}
}
