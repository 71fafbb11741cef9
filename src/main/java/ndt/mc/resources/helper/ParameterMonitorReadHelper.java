/*
 * Parses an XML file from the application's private file storage with a SAX parser, feeding events
 * to a ParameterMonitorSaxReadHelper handler, and returns the ParameterMonitorInfo list that
 * handler reports afterwards. Setup, parse and I/O failures, a missing file included, are logged
 * and become null, which callers must tell apart from an empty list.
 */
package ndt.mc.resources.helper;

import android.content.Context;
import android.util.Log;

import com.jaldario.mc.app.common.data.ParameterMonitorInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ParameterMonitorReadHelper 
{
	private static final String TAG = "ParameterMonitorReadHelper";
	
	public static List<ParameterMonitorInfo> parseXMLFile( Context context, String fileName )
	{
		try
		{
			 SAXParserFactory factory = SAXParserFactory.newInstance();
			 SAXParser saxParser = factory.newSAXParser();
			 InputStream is = context.openFileInput( fileName );
			 ParameterMonitorSaxReadHelper handler = new ParameterMonitorSaxReadHelper();
			 try
			 {
				 saxParser.parse( is, handler );
			 }
			 finally
			 {
				 is.close();
			 }
			 // Reached only when parsing ended normally; the finally block has already closed the
			 // stream.
			 return handler.getParameterMonitorInfoList();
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
