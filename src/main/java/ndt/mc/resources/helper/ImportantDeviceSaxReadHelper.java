package ndt.mc.resources.helper;

import com.jaldario.mc.app.common.data.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for what ImportantDeviceWriteHelper writes: a BaseDeviceInfos root holding one
 * BaseDeviceInfo per device, each with DeviceId and DeviceName. An empty root gives an empty list.
 */
public class ImportantDeviceSaxReadHelper extends DefaultHandler
{
	private List<BaseDeviceInfo> baseDeviceInfoList = new ArrayList<BaseDeviceInfo>();
	
	private BaseDeviceInfo current;
	
	private StringBuilder text = new StringBuilder();
	
	public List<BaseDeviceInfo> getBaseDeviceInfoList()
	{
		return baseDeviceInfoList;
	}
	
	@Override
	public void startElement( String uri, String localName, String qName, Attributes attributes )
	{
		if( "BaseDeviceInfo".equals( elementName( localName, qName ) ) )
			current = new BaseDeviceInfo();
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
		if( current == null )
			return;
		String name = elementName( localName, qName );
		if( "DeviceId".equals( name ) )
			current.setDeviceId( Long.parseLong( text.toString().trim() ) );
		else if( "DeviceName".equals( name ) )
			current.setDeviceName( text.toString() );
		else if( "BaseDeviceInfo".equals( name ) )
		{
			baseDeviceInfoList.add( current );
			current = null;
		}
	}
	
	/**
	 * A parser that is not namespace aware leaves localName empty and gives the name in qName.
	 */
	static String elementName( String localName, String qName )
	{
		return localName != null && localName.length() > 0 ? localName : qName;
	}
}
