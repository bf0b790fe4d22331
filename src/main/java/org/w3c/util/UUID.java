package org.w3c.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;

import org.w3c.tools.crypt.Md5;

/**
 * Generates identifiers that are unique in time and space,
 * built from the creation time, a random clock sequence and the network address.
 */
public final class UUID
{
	/*
	 * The JVM-specific unique value this UUID was created with.
	 */
	private int unique;

	/* The creation time of the UUID, in milliseconds since the epoch. */
	private long time;

	/*The Network ID */
	private static String address;

	private static String generateNoNetworkID(){
		String nid = new StringBuffer().append(Thread.activeCount()) 
			.append(System.getProperty("os.version")) 
			.append(System.getProperty("user.name")) 
			.append(System.getProperty("java.version")) 
			.toString(); 

		System.out.println(nid);
		Md5 md5 = new Md5(nid);
		md5.processString();
		return md5.getStringDigest();

	}

	/*The JVM-specific unique ID. */ 
	private static int hostUnique;

	static{
		// The hash code of a fresh object serves as the per-JVM value copied into every UUID.
		hostUnique = new Object(). hashCode(); 
	}
	
	/*Object used to synchronize UUID generations within a given JVM */
	private static Object mutex = new Object();

	/**
	 * The last TS for when a UUID was generated.
	 * Used to make sure consecutive calls are at least DELAY milliseconds apart.
	 */
	private static long lastTime = System.currentTimeMillis();
	
	/**
	 * Minimum number of milliseconds between two generated UUIDs.
	 */
	private static long DELAY = 10;

	/* The random clock sequence of this UUID.*/
	private int clockSeq; 
	
	/* Sub-millisecond part of this UUID's generation time, in units of 100 nanoseconds. */
	private int nanos; 


	static
	{
		String address_file="net.mac";
		File file = new File(address_file);

		// Without a readable cache file, the address is probed from ipconfig output and written to
		// the file. The first matching line wins.
		if(file.canRead()==false)
		{
			System.out.println(address_file + " fiel not exist.");
			
			try {

				Process p = Runtime.getRuntime().exec("ipconfig.exe /all");

				DataInputStream din=new DataInputStream(p.getInputStream());  
				String s;

				while((s=din.readLine())!=null){
					int n=s.length();
					if (n>0)
					{
						if ( s.indexOf("Physical Address") > -1)
						{
							
							// A physical address line ends in six dash-separated byte pairs, 17
							// characters like "xx-xx-xx-xx-xx-xx", which become 12 once the dashes
							// are removed.
							address = s.substring(n - 17, n).replaceAll("-","");

							System.out.println("mac=[" + address + "]");

							BufferedWriter outFile=new BufferedWriter(new FileWriter(address_file) );
							outFile.write( address  );
							outFile.close();
							break;
						}
					}
				}
				din.close();
				p.destroy();
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
		}
		else
		{
			System.out.println(address_file + " fiel exist.");
			
			// read the cached address
			try {
				BufferedReader   inFile = new BufferedReader(new FileReader(address_file));
				address = inFile.readLine();
				inFile.close();
			}
			catch(Exception e) { System.out.println(e); }
			

			
		}

		// fall back to a digest of the host address
		if( address == null || address.length() <12 )
		{
			try{
				String s = InetAddress.getLocalHost().getHostAddress();
				System.out.println("getHostAddress()=[" + s + "]");
				Md5 md5 = new Md5(s);
				md5.processString();
				address = md5.getStringDigest();

			}catch(UnknownHostException ex){
				address = generateNoNetworkID();
			}



		}

	} 


	/**
	 * Instantiates a new UUID.
	 * Calling this method will construct one UUID unique in time and space
	 */
	public UUID()
	{
		synchronized (mutex)
		{
			// never generate two UUIDs less than DELAY apart within this JVM
			boolean done = false;
			boolean interrupted = false;
			while (!done)
			{
				time = System.currentTimeMillis();
				nanos = new Timestamp(time).getNanos()/100;
				
				//set clock SEQ
				clockSeq = (int) (Math.random()*10000.0);
				
				// A call within DELAY of the previous one sleeps and checks again. An interrupted
				// sleep also checks again, and the interrupt status is set again once the UUID is made.
				if (time < (lastTime + DELAY))
				{
					try
					{
						Thread.sleep(DELAY);
						continue;  // back to the while for another check
					
					}
					catch (InterruptedException e)
					{
						interrupted = true;
						continue;  // direct back to the while for another check
					}
				}
				
				// Recorded only once the gap is met, so the next call measures from this UUID.
				lastTime = time;
				done = true;
			}
			
			unique = hostUnique;
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the string representation of the object.
	 * Outputs this UUID as 32 hexadecimal characters in five dash-separated groups.
	 * 
	 * @return the string representation of this UUID
	 */
	public String toString()
	{
		String zero1String = "";
		String zero2String = "";
		
		int i;
		// Pads nanos to 6 and clockSeq to 4 hex digits so each field keeps a fixed width. Because
		// the Timestamp holds whole milliseconds, nanos is at most 9,990,000 (0x986F70), and
		// clockSeq stays below 10000 (0x2710).
		for (i = Integer.toHexString(nanos).length(); i < 6; i++)
			zero1String += "0";
		for (i = Integer.toHexString(clockSeq).length(); i < 4; i++)
			zero2String += "0";

		String tempString = Long.toHexString(time) + zero1String + Integer.toHexString(nanos) + zero2String + Integer.toHexString(clockSeq);
			
		// Needs at least 20 hex characters, so the time must print as 10 or more hex digits. The
		// last group takes the first 12 characters of address, which static setup replaces
		// whenever it is null or shorter than 12.
		return tempString.substring(0, 8) + "-" + tempString.substring(8, 12) + "-" + tempString.substring(12, 16) + "-" + tempString.substring(16, 20) + "-" + address.substring(0, 12);
	}

	/**
	 * (If it was created in this JVM at the same time, it is the same UUID)
	 * 
	 * @param obj the object to compare this UUID with
	 * @return true if the given obj is a UUID equal to this UUID
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if((obj != null) && (obj instanceof UUID))
		{
			
			UUID uuid = (UUID) obj;
			
			return ((this.unique == uuid.unique)
				  && (this.time == uuid.time)
				  && address.equals(address));
		}
		return false;
	}

	public static void main(String[] args)
	{
		System.out.println(new UUID());
	}
}
