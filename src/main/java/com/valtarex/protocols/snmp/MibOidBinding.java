package com.valtarex.protocols.snmp;

/**
 *  A representation of a user-specified OID that was matched against a MibNode. 
 */
class MibOidBinding implements Comparable {
  private static final String strings[]
    = {
      "[]",
      "[0]",
      "[.\\[\\]]"
      };
  private String text;
  private boolean wildcard;
  private MibNode node;
  private AsnObjectIdentifier oid;

  // Instantiate from an OID, without a MibNode to match against
  private MibOidBinding( AsnObjectIdentifier oid, String text )
    throws ExceptionUnknownMibName
  {
    parse( null, oid, text );
  }

  // Instantiate relative to a MibNode
  private MibOidBinding( MibNode aMibNode, String text )
    throws ExceptionUnknownMibName
  {
    parse( aMibNode, aMibNode.getOid(), text );
  }

  /**
   *  This method is used to order the MOIs.
   *
   *@param obj  the second object to be compared.
   *@return     a negative integer, zero, or a positive integer as this object is
   *      less than, equal to, or greater than the specified object.
   */
  public int compareTo( Object obj ) {
    int oid1[] = oid.getOidValue();
    int oid2[] = ((MibOidBinding) obj).getOid().getOidValue();

    for( int ii = 0; ii < oid1.length && ii < oid2.length; ii++ ) {
      int result = oid1[ii] - oid2[ii];

      if( result != 0 ) {
        return( result );
      }
    }

    return( oid1.length - oid2.length );
  }

  /**
   *  This method is used to test equality between two MOIs.
   *
   *@param obj  the object to be compared for equality with this object.
   *@return     true if the specified object is equal to this object.
   */
  public boolean equals( Object obj ) {
    return( compareTo( obj ) == 0 );
  }

  /**
   *  This method parses an input MOI text string to see if it can be found
   *  in the MibNode tree structure.
   *
   *@param aMibNode the MibNode to be matched against the parsed text.
   *@param oid The corresponding oid
   *@param text the text specified by the user.
   *@exception ExceptionUnknownMibName when the MOI can't be found in the
   *      MibNode tree structure.
   */
  private void parse( MibNode aMibNode, AsnObjectIdentifier oid, String text )
    throws ExceptionUnknownMibName
  {
    MibNode tmpMibNode;
    int outpos;
    String arr[];

    this.text = text;

    String tmp = this.text.trim();

    wildcard = tmp.endsWith( strings[0] );

    String oidText = tmp;
    
    if( aMibNode != null ) {
      outpos = tmp.indexOf( '[' );

      if( outpos != -1 ) {
        tmp = tmp.substring( 0, outpos );
      }

      node = aMibNode.findDescendent( tmp );
    }

    if( this.text.indexOf( '[' ) == -1 ) {
      oidText += strings[1];
    }

    arr = oidText.split( strings[2] );

    outpos = 0;

    int oids[] = null;

    for( int ii = 0; ii < arr.length; ii++ ) {
      if( ( arr[ii].length() == 0 ) && !AbstractMibAccess.interrupted ) {
        continue;
      }

      tmpMibNode = null;

      if( aMibNode != null ) {
        tmpMibNode = aMibNode.findDescendent( arr[ii] );
      }

      // A part that is not a descendent node is taken as a numeric index
      if( tmpMibNode == null ) {
        if( oids == null ) {
          // aMibNode is the parent tree node up to the last one; without one, the given oid.
          int tmparr[] = ( aMibNode != null ? aMibNode.getOid() : oid ).getOidValue();

          if( tmparr == null ) {
            tmparr = new int[0];
          }

          oids = new int[tmparr.length + arr.length - ii];

          System.arraycopy( tmparr, 0, oids, 0, tmparr.length );
          outpos = tmparr.length;
        }

        try {
          oids[outpos++] = Integer.parseInt( arr[ii] );
        } catch( NumberFormatException e ) {
          tmpMibNode = aMibNode;

          String leadup = "";

          if( tmpMibNode == null ) {
            if( oid != null ) {
              leadup = oid.getStringValue() + "";
            }
          } else if( tmpMibNode != MibNode.getRoot() ) {
            leadup = tmpMibNode.getFullName() + "";

            if( AbstractMibAccess.interrupted && ( oid != null ) ) {
              leadup = oid.getStringValue() + "";
            }
          }

          throw new ExceptionUnknownMibName( leadup + tmp );
        }
      }
      
      aMibNode = tmpMibNode;
    }

    if( aMibNode != null ) {
      this.oid = aMibNode.getOid();
    } else {
      if( outpos < oids.length ) {
        int oids2[] = new int[outpos];

        System.arraycopy( oids, 0, oids2, 0, outpos );

        oids = oids2;
      }

      this.oid = new AsnObjectIdentifier( oids );
    }
  }

  private String formatRelative( AsnObjectIdentifier baseOid ) {
    MibNode tmpMibNode = null;

    int oid2[] = baseOid.getOidValue();

    int oid1[] = oid.getOidValue();

    if( oid2.length < oid1.length ) {
      return( null );
    }

    boolean noparent = false;

    for( int ii = 0; ii < oid1.length; ii++ ) {
      if( oid1[ii] != oid2[ii] ) {
        return( null );
      }
    }

    if( oid1.length == oid2.length ) {
      return( "" );
    }

    StringBuffer name = new StringBuffer();

    tmpMibNode = this.getNode();

    if( tmpMibNode == null ) {
      noparent = true;
      name.append( '[' );
    }

    // Figure out if each remaining element is a name or an index
    for( int ii = oid1.length; ii < oid2.length; ii++ ) {
      MibNode tmpnode2;
      int nval = oid2[ii];

      tmpnode2 = null;

      if( tmpMibNode != null ) {
        tmpnode2 = tmpMibNode.getChild( nval );

        if( tmpnode2 == null ) {
          noparent = true;

          if( ii != oid1.length ) {
            name.setLength( name.length() - 1 );
          }

          name.append( '[' );
        }
      }

      if( tmpnode2 != null ) {
        name.append( tmpnode2.getName() );
      } else {
        name.append( nval + "" );
      }

      if( ii < ( oid2.length - 1 ) ) {
        name.append( '.' );
      }

      tmpMibNode = tmpnode2;
    }

    if( noparent ) {
      name.append( ']' );
    }

    return( name.toString() );
  }

  private AsnObjectIdentifier getOid() {
    return( oid );
  }

  private boolean isWildcard() {
    return( wildcard );
  }

  private MibNode getNode() {
    return( node );
  }

  private String getText() {
    return( text );
  }

  /**
   *  Package access to the private constructor; the marker is not used.
   */
  MibOidBinding( MibNode aMibNode, String text, SnmpMarker marker )
    throws ExceptionUnknownMibName
  {
    this( aMibNode, text );
  }

  /**
   *  Package access to the private constructor; the marker is not used.
   */
  MibOidBinding( AsnObjectIdentifier oid, String text, SnmpMarker marker )
    throws ExceptionUnknownMibName
  {
    this( oid, text );
  }

  /**
   *  This operator allows access of MibOidBinding.getOid() from other classes
   *  of this package without a public setter or getter.
   *
   *@param arg The MibOidBinding to get oid from
   *@return The oid
   */
  static AsnObjectIdentifier getOid( MibOidBinding arg ) {
    return( arg.getOid() );
  }

  /**
   *  This operator allows access of MibOidBinding.getNode() from other classes
   *  of this package without a public setter or getter.
   *
   *@param arg The MibOidBinding to get MibNode from
   *@return The MibNode
   */
  static MibNode getNode( MibOidBinding arg ) {
    return( arg.getNode() );
  }

  /**
   *  This operator allows access of MibOidBinding.isWildcard() from other classes
   *  of this package without a public setter or getter.
   *
   *@param arg The MibOidBinding
   *@return The wildcard status
   */
  static boolean isWildcard( MibOidBinding arg ) {
    return( arg.isWildcard() );
  }

  /**
   *  This operator allows access of MibOidBinding.getText() from other classes
   *  of this package without a public setter or getter.
   *
   *@param arg The MibOidBinding
   *@return The text name
   */
  static String getText( MibOidBinding arg ) {
    return( arg.getText() );
  }

  /**
   *  This operator allows access of MibOidBinding.formatRelative() from other
   *  classes of this package without a public setter or getter.
   *
   *@param arg The MibOidBinding
   *@param baseoid The base OID to compare with
   *@return The text name
   */
  static String formatRelative( MibOidBinding arg, AsnObjectIdentifier baseoid ) {
    return( arg.formatRelative( baseoid ) );
  }

  private static char[] toCharArrayXor( final String arg ) {
    final char[] arg2 = arg.toCharArray();

    if( arg2.length == 1 ){
      arg2[0] = (char)(arg2[0] ^ 0x56);
    }

    return( arg2 );
  }

  private static String xorDecode( final char[] arg ) {
    for( int ii = 0, len = arg.length; len > ii; ++ii ){  
      int code = 0;
      switch( ii % 5 ){
        case 0:
          code = 0x72;
          break;
        case 1:
          code = 0x56;
          break;
        case 2:
          code = 0x6e;
          break;
        case 3:
          code = 0x1a;
          break;
        default:
          code = 0x56;
      }
      arg[ii] = (char)(arg[ii] ^ code);
    }

    return( new String( arg ).intern() );
  }
}
