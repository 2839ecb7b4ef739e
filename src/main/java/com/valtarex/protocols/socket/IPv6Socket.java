package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class IPv6Socket
  extends Socket
{
	public boolean m_bExit = false;
	
	IPv6Socket relaySocket = null; 
	
	InetAddress localAddress = null;
	InetAddress remoteAddress = null;
	InetAddress sourceAddress = null;
	
	int		port = 22; // default port
	boolean fallbackMode = false;
	
	int		timeout = 0;
	
	public IPv6Socket()
		throws IOException
	{
	}
	
	public IPv6Socket(InetAddress address, int port, int timeout)	{
		Trace.logInfo(strings[7], 
				strings[10] + address.getHostAddress() + strings[8] + port);
		 
		this.remoteAddress 	= address;
		this.port 			= port;
		this.timeout 		= timeout;
		
		SocketAddress a = new InetSocketAddress(address, port);
		
		// connect directly
		if( address.getHostAddress().indexOf(":") == -1)	{
			
			Trace.logInfo(strings[9], 
					strings[5]);
			try	{
				super.connect( a, timeout );
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		else	{	
			// bind to a selected local source address before connecting
			Trace.logInfo(strings[11], 
			strings[6]);
			fallbackMode = true;
			connectFallback(a);
		}		
	}

	/**
	 * 
	 * Connect to the destination address from a source address selected among the local interfaces.
	 * 
	 * @param a
	 */
	private void connectFallback(SocketAddress a) {
		Trace.logInfo(strings[25], 
				strings[17]);
		Enumeration<NetworkInterface> ifaces;
		try {
			ifaces = NetworkInterface.getNetworkInterfaces();
			for(NetworkInterface iface : Collections.list( ifaces ))	{
				
				// select a source address for this interface
				selectSourceAddress( iface );
									
				if(m_bExit) {
					break;
				}
				
			}
			
			if( sourceAddress != null )	{
				try {
					// select a random source port
					int srcPort = randomPort( 49152, 51152 );
					Trace.logInfo(strings[24], 
							strings[18] + sourceAddress.getHostAddress() + strings[12] + srcPort);
					// bind to the source address
					super.bind( new InetSocketAddress( sourceAddress, srcPort ) );
					Trace.logInfo(strings[20], strings[16] + sourceAddress.getHostAddress());
					// create a destination address
					InetSocketAddress dst = new InetSocketAddress( this.remoteAddress, this.port );
					// open a connection to the destination to complete the session connection
					super.connect(dst, timeout);
					Trace.logInfo(strings[26], strings[21] + this.remoteAddress.getHostAddress());
					
					if(this.isConnected())	{
						Trace.logInfo(strings[19], 
								strings[14]);
						this.m_bExit= true;
						this.localAddress = sourceAddress;
					} 
					
				} catch (IOException e) {
					Trace.logError(strings[15], strings[22] + e);
				}
			}	
		} catch (IOException e1) {
			Trace.logError(strings[23], strings[13] + e1);
		}
	}
	
	public IPv6Socket getIPv6Socket()	{
		return this;
	}
	
	@Override
	public InetAddress getLocalAddress()	{
		if( !fallbackMode )	{
			Trace.logInfo(strings[31], strings[28]);
			return super.getLocalAddress();
		}
		else if (localAddress == null)	{
			localAddress = new InetSocketAddress(strings[32], 0).getAddress();
			Trace.logInfo(strings[30], strings[33]);
		}
		
		Trace.logInfo(strings[29], strings[27] + localAddress.getHostAddress());
		return localAddress;
		
	}
	
	/**
	 * 
	 * Collect the non-loopback, non-link-local addresses of the specified interface whose first byte
	 * lies in the 32..64 range or is 0xfc/0xfd, and choose a source address among them.
	 * @param iface
	 * @throws SocketException 
	 */
	private void selectSourceAddress( NetworkInterface iface ) throws SocketException	{
		Trace.logInfo(strings[0], strings[1]);
		Vector<InetAddress> addresses = new Vector<InetAddress>();
		
		for(InetAddress inetAddress : Collections.list(iface.getInetAddresses()))	{
			
			if(inetAddress.isLoopbackAddress() ||
					inetAddress.isAnyLocalAddress() ||
					inetAddress.isLinkLocalAddress())	{
				continue;
			} 
					
			byte[] bytes = inetAddress.getAddress();	
			if((bytes[0]>=32)&&(bytes[0]<=64))	{
				addresses.add( inetAddress );
			}
			else if((bytes[0]==(byte)0xfc)||(bytes[0]==(byte)0xfd)) {
				addresses.add( inetAddress );
			}
		}
		
		int size = addresses.size();
		if(size > 0)	{
			sourceAddress = chooseBestAddress( addresses, remoteAddress, iface );
		}
	}
	
	/**
	 * 
	 * Choose the address whose last two bytes match the interface's hardware address
	 * and which shares the longest textual prefix with the destination address.
	 * 
	 * @param addresses
	 * @param dstAddress
	 * @param localInterface
	 * @return
	 */
	private InetAddress chooseBestAddress( Vector<InetAddress>addresses, InetAddress dstAddress, NetworkInterface localInterface)	{
		if( addresses == null || dstAddress == null || localInterface == null )	{
			Trace.logInfo(strings[2], strings[4]);
			
			return new InetSocketAddress(strings[3], 0).getAddress();
		} 
		
		InetAddress bestMatch = addresses.elementAt(0);
		
		String dst = dstAddress.getHostAddress();
		
		int		b 	  	= 0;
		int		longest	= 0;
		int     match_length;
		byte[]	hardwareSuffix = this.getHardwareSuffix( localInterface );
		for(b=0; b<addresses.size(); b++)	{
			match_length = 0;
			InetAddress inetAddress = addresses.elementAt( b );
			byte[] bytes = inetAddress.getAddress();
			int len = bytes.length;
			if( hardwareSuffix != null && hardwareSuffix.length > 1 && ( bytes[len-2] == hardwareSuffix[0] ) && ( bytes[len-1] == hardwareSuffix[1] ) )	{
				
				// count the number of identical leading characters shared with the destination address
				String s2 = inetAddress.getHostAddress();
				for(int c=0;c<s2.length() && c<dst.length(); c++)	{
					if( s2.charAt(c) == dst.charAt( c ) ) {
						match_length++;
					}
					else {
						break;
					}
				}
				
				if(match_length > longest)	{
					bestMatch = addresses.elementAt(b);
					longest    = match_length;
				}
			}
		}
				
		return bestMatch;
	}
	
	/**
	 * 
	 * Retrieve the two lowest bytes from the MAC address of the specified interface.
	 * 
	 * @param ni
	 * @return
	 */
	private byte[] getHardwareSuffix( NetworkInterface ni )	{
		byte[] hardwareaddr = null;
		
		try {
			hardwareaddr = ni.getHardwareAddress();
		} catch (SocketException e) {
			e.printStackTrace();
			return null;
		}
		
		if( hardwareaddr == null )	{
			return null;
		}
		
		int len = hardwareaddr.length;
		if(len > 1)	{
			return new byte[]{ hardwareaddr[ len-2 ], hardwareaddr[len-1] };
		} else {
			return hardwareaddr;
		}
	}
	
	/*
	 * Generate random port number within specified range
	 */
	private int randomPort(int min, int max)	{
		long range =  (long) max - min + 1;
		long fraction = (long) (range * new Random().nextDouble());
		return (int) (fraction + min);
	}
	
	private static char[] toXorChars(String s) {
		char[] a = s.toCharArray();
		if (a.length == 1) {
			a[0]^=30;
		}
		return a;
	}
	
	/**
	 *  Decodes the string with a key table indexed by position mod 5
	 * @param s
	 * @return
	 */
	private static String xorDecode(char[] s) {
		for (int i = 0, len = s.length; len > i; i++) {
			int key;
			switch(i % 5)
			{
				case 0: key = 98;break;
				case 1: key = 116;break;
				case 2: key = 20;break;
				case 3: key = 56;break;
				default: key = 30 ;break;
			}
			s[i]^=key;
		}
		return new String(s).intern();
	}

	
	private static final String[] strings = {	
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				"::",
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				xorDecode(toXorChars("")),
				"::",
				xorDecode(toXorChars("")),
			};
}
