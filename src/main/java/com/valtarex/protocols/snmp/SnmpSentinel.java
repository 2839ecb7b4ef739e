package com.valtarex.protocols.snmp;

/**
 *  A class for which there are no objects; used as an argument to prevent
 *  multiple methods from having identical signatures.
 */
class SnmpSentinel {
}
