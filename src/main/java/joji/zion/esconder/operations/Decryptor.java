/*
 * Restores a locked file: it reads path with the .ze extension appended and creates the plain file
 * at path. It checks a five-byte header, then writes each later byte minus the next bytes of a
 * repeating vector and of a fixed passphrase. It throws IOException if the .ze file is missing, or
 * if the header does not match, in which case it deletes the partly created output.
 */
package joji.zion.esconder.operations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Decryptor{

     /**
      * path must be a file URL accepted by Connector.open; create() throws IOException if a file
      * already exists at path.
      */
     public static void Decrypt(String path) throws IOException
	{
		// VARIABLES -- BEGIN 
		FileConnection fileConnection_input = null;
                FileConnection fileConnection_output = null;
		InputStream reader = null;
		OutputStream dataOut = null;
               
                String ver = "SJEA 1.0";
				// file EXtension 
		String file = path+".ze";
                fileConnection_input = (FileConnection) Connector.open(file); 
		if( !fileConnection_input.exists() ){
			System.out.println("\nERROR!: Missing File: "+file);
			fileConnection_input.close();
			throw new IOException("Missing File: "+file);
		}
		
		
		String wfile = path;
		fileConnection_output = (FileConnection) Connector.open(wfile);// I/O
                fileConnection_output.create();
		// VARIABLES -- END 

		char [] pass =
			"zionesconder".toCharArray();
		// get our 128 bit salt
		byte [] vector =
			{ 0, 0, 0, 0, 0, 0, 0, 0,
				  0, 0, 0, 0, 0, 0, 0, 0 };
		int c;			// int for bytes read 
		

		// DECRYPTING --> START
		try
		{
			
			reader = fileConnection_input.openInputStream();
			dataOut = fileConnection_output.openOutputStream();
			// available() only estimates the bytes readable without blocking, so it is printed for
			// information and does not bound the loop.
			long len = reader.available();
			System.out.print("\nInput file size: " + len + " bytes");
                        
			String pass_s = String.valueOf(pass);
			byte pass_b[] = pass_s.getBytes();
			// header check string, progress counter
			String hcheck = "";
			// p counts bytes read and k is the next progress threshold; rp and rv index the
			// passphrase and vector cyclically, for example 0 to n-1 and back to 0 for an n-byte
			// passphrase.
			int p = 0, k = 15000,  rp = 0, rv = 0;
			// processing progress counter
			System.out.print("\n\n> Decrypting.");
			// Each byte read is 0 to 255; write keeps only the low 8 bits of the difference, so
			// results below zero wrap modulo 256.
			while ((c = reader.read()) != -1)
			
			{
						// don't process 1st 5 bytes block (header)
				if( p > 4 )
				{
					// decrypt 
					dataOut.write(c - vector[rv] - pass_b[rp]);
					// pass repeat
					if( ++rp > (pass_b.length-1) ) rp = 0;
					// vector repeat
					if( ++rv > (vector.length-1) ) rv = 0;
				}
				else
				{
					// Header bytes are appended as decimal text, so the check compares the
					// concatenated digits of bytes 0 to 4, not the raw bytes.
					String t_c = String.valueOf(c);
					hcheck=hcheck.concat(t_c);
					// header check
					if(p == 4 ){
						if(!hcheck.equals("3769786737")){
						dataOut.close();
						fileConnection_output.delete();
						throw new IOException("Not an encrypted file: "+file);
						}
					}
				}
				p++;			
				// show that we're processing				
				if( p == k ) { System.out.print((".")); k = k + 15000; }
			}
		}
		finally
		{
			// end input/output streams
			if(reader != null) reader.close();
			if(dataOut != null) dataOut.close();
			// end connections
			fileConnection_input.close();
			fileConnection_output.close();
		}
		// DECRYPTING --> END
	
	} 
}
