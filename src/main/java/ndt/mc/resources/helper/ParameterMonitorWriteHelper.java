/*
 * Serializes a list of ParameterMonitorInfo into an XML string and writes a string to a private
 * application file. writeToString emits a ParameterMonitorInfos root with one ParameterMonitorInfo
 * element per entry, each carrying DeviceId, DeviceName, PageName, ParameterName, OID and CATG
 * children in that order. writeToXml stores the given text, for instance that string, replacing
 * the file. Failures are logged and reported as null or false.
 */
package ndt.mc.resources.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jaldario.mc.app.common.data.ParameterMonitorInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ParameterMonitorWriteHelper 
{
	private static final String TAG = "ParameterMonitorWriteHelper";
	
	public static String writeToString(List<ParameterMonitorInfo> parameterMonitorInfoList )
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		System.out.println("下面开始用writer写");
		try
		{
			serializer.setOutput( writer );
			// Starts the document with a utf-8 declaration marked standalone.
			serializer.startDocument("utf-8", true);
			serializer.startTag("", "ParameterMonitorInfos");
			// A null list fails at this loop and lands in the generic catch, returning null; an
			// empty list gives just an empty root element.
			for( ParameterMonitorInfo temp : parameterMonitorInfoList )
			{
				System.out.println("开始第一个子节点");
			
				serializer.startTag("", "ParameterMonitorInfo" );
				
				/*
				 * 开始设置参数
				 * */
				serializer.startTag("", "DeviceId");
				// The device id here and CATG below are converted to text with String.valueOf
				// before being written.
				serializer.text( String.valueOf(temp.getDeviceId() ) );
				serializer.endTag("", "DeviceId");
				System.out.println("deviceId"+String.valueOf(temp.getDeviceId() ));
				
				serializer.startTag("", "DeviceName");
				serializer.text( temp.getDeviceName() );
				serializer.endTag("", "DeviceName");
				
				serializer.startTag("", "PageName");
				serializer.text( temp.getPageName() );
				serializer.endTag("", "PageName");
				
				serializer.startTag("", "ParameterName");
				serializer.text( temp.getParameterName() );
				serializer.endTag("", "ParameterName");
				
				serializer.startTag("", "OID");
				serializer.text( temp.getOID() );
				serializer.endTag("", "OID");
				
				serializer.startTag("", "CATG");
				serializer.text( String.valueOf( temp.getCatg() ) );
				serializer.endTag("", "CATG");
				
				serializer.endTag("", "ParameterMonitorInfo" );
				System.out.println("开始第一个子节点结束");
			}
			serializer.endTag("", "ParameterMonitorInfos");
			serializer.endDocument();
			System.out.println("写完毕");
			// The only return of text, reached once every element is closed and endDocument has
			// run, so a partial document is never returned.
			return writer.toString();
		}
		catch( IllegalArgumentException e )
		{
			Log.e( TAG, e.getMessage() );
		}
		catch( IllegalStateException e1 )
		{
			Log.e( TAG, e1.getMessage() );
		}
		catch( IOException e2 )
		{
			Log.e( TAG, e2.getMessage() );
		}
		catch( Exception e3 )
		{
			Log.e( TAG, e3.getMessage() );
		}
		return null;
	}
	
	public static boolean writeToXml( Context context, String sendData, String fileName )
	{
		boolean flag = false;
		
		try
		{
			// MODE_PRIVATE replaces an existing file; if it cannot be opened the error is logged
			// and false is returned.
			OutputStream out = context.openFileOutput( fileName, context.MODE_PRIVATE );
			OutputStreamWriter outw = new OutputStreamWriter( out );
			
			try
			{
				if( outw != null )
				{
					// Null data leaves an empty file and still counts as success.
					if( sendData != null )
						outw.write( sendData );
					// Closing the writer flushes its buffer into the stream; success is recorded
					// only after both closes.
					outw.close();
					out.close();
					flag = true;
				}
			}
			catch( IOException e )
			{
				Log.e( TAG, e.getMessage() );
				try
				{
					// the writer failed: the file itself is still closed
					out.close();
				}
				catch( IOException e1 )
				{
				}
				// A failed write or close yields false, possibly leaving a partly written file.
				return flag;
			}
		}
		catch( FileNotFoundException e )
		{
			Log.e( TAG, e.getMessage() );
		}
		
		return flag;
	}
}
