/*
 * Rebuilds the monitored-parameter list from SAX callbacks. startElement opens a new entry on each
 * ParameterMonitorInfo element and clears the text buffer, characters appends text to it, and
 * endElement copies the buffered text into the matching field of the open entry, adding the entry
 * at its closing tag. Read getParameterMonitorInfoList after the parse ends.
 */
package ndt.mc.resources.helper;

import com.jaldario.mc.app.common.data.ParameterMonitorInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for what ParameterMonitorWriteHelper writes: a ParameterMonitorInfos root holding one
 * ParameterMonitorInfo per parameter, each with DeviceId, DeviceName, PageName, ParameterName, OID
 * and CATG. An empty root gives an empty list.
 */
public class ParameterMonitorSaxReadHelper extends DefaultHandler
{
	private List<ParameterMonitorInfo> parameterMonitorInfoList = new ArrayList<ParameterMonitorInfo>();
	
	private ParameterMonitorInfo current;
	
	/**
	 * Text is buffered because SAX may split the content of one element across several characters
	 * calls.
	 */
	private StringBuilder text = new StringBuilder();
	
	public List<ParameterMonitorInfo> getParameterMonitorInfoList()
	{
		return parameterMonitorInfoList;
	}
	
	@Override
	public void startElement( String uri, String localName, String qName, Attributes attributes )
	{
		if( "ParameterMonitorInfo".equals( ImportantDeviceSaxReadHelper.elementName( localName, qName ) ) )
			current = new ParameterMonitorInfo();
		// Cleared at every start tag, so a field's text holds only what came after its own opening
		// tag.
		text.setLength( 0 );
	}
	
	@Override
	public void characters( char[] ch, int start, int length )
	{
		text.append( ch, start, length );
	}
	
	@Override
	public void endElement( String uri, String localName, String qName )
	{
		// Elements outside an entry, such as the root, are skipped.
		if( current == null )
			return;
		String name = ImportantDeviceSaxReadHelper.elementName( localName, qName );
		String value = text.toString();
		// DeviceId and CATG are trimmed and parsed, so a non-numeric value throws
		// NumberFormatException and ends the parse; the text fields keep their whitespace.
		if( "DeviceId".equals( name ) )
			current.setDeviceId( Long.parseLong( value.trim() ) );
		else if( "DeviceName".equals( name ) )
			current.setDeviceName( value );
		else if( "PageName".equals( name ) )
			current.setPageName( value );
		else if( "ParameterName".equals( name ) )
			current.setParameterName( value );
		else if( "OID".equals( name ) )
			current.setOID( value );
		else if( "CATG".equals( name ) )
			current.setCatg( Integer.parseInt( value.trim() ) );
		else if( "ParameterMonitorInfo".equals( name ) )
		{
			parameterMonitorInfoList.add( current );
			// With current cleared, later elements are ignored until the next ParameterMonitorInfo
			// opens.
			current = null;
		}
	}
}
