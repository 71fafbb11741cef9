/*
 * Parses an XML file from the application's private file storage with a SAX parser, feeding events
 * to an ImportantDeviceSaxReadHelper handler, and returns the BaseDeviceInfo list that handler
 * reports afterwards. Setup, parse and I/O failures, a missing file included, are logged and
 * become null, so callers must read null as failure rather than as an empty list.
 */
package ndt.mc.resources.helper;

import android.content.Context;
import android.util.Log;

import com.jaldario.mc.app.common.data.BaseDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 通过读取xml文件产生的想要保存的设备的信息，然后重建BaseDeviceInfo表。
 * 
 * */
public class ImportantDeviceReadhelper 
{
	private static final String TAG = "ImportantDeviceReadhelper";
	
	public static List<BaseDeviceInfo> parseXMLFile( Context context, String fileName )
	{
		try
		{
			 SAXParserFactory factory = SAXParserFactory.newInstance();
			 SAXParser saxParser = factory.newSAXParser();
			 InputStream is = context.openFileInput( fileName );
			 ImportantDeviceSaxReadHelper handler = new ImportantDeviceSaxReadHelper();
			 // The finally block closes the stream even when parse throws, and the exception still
			 // reaches the catches below.
			 try
			 {
				 saxParser.parse( is, handler );
			 }
			 finally
			 {
				 is.close();
			 }
			 return handler.getBaseDeviceInfoList();
		}
		catch( ParserConfigurationException e )
		{
			Log.e( TAG, e.getMessage() );
		}
		catch( SAXException e1 )
		{
			Log.e( TAG, e1.getMessage() );
		}
		catch( IOException e2 )
		{
			Log.e( TAG, e2.getMessage() );
		}
		
		return null;
	}
}
