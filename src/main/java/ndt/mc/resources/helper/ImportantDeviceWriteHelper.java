/*
 * Turns a list of BaseDeviceInfo into an XML string and stores a string as a private application
 * file. writeToString builds a BaseDeviceInfos root holding one BaseDeviceInfo element per entry,
 * in list order, each with DeviceId and DeviceName children. writeToXml writes any given string,
 * such as that result, to the named file, replacing its contents. Both methods log failures and
 * report them as null or false.
 */
package ndt.mc.resources.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jaldario.mc.app.common.data.BaseDeviceInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
*
*@功能：将表中存放到名单的设备以xml格式转换存储。
*/
public class ImportantDeviceWriteHelper 
{
	private static final String TAG = "ImportantDeviceWriteHelper";
	
	/*
	 
	 *@功能：利用Android org.xmlpull.v1.XmlSerializer接口将表中的设备序列化。
	 * 
	 *@param baseDeviceInfoList: 需要被序列化的设备表
	 *
	 *@return ：被序列化后的字符串
	 *
	 * */
	public static String writeToString(List<BaseDeviceInfo> baseDeviceInfoList )
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		System.out.println("下面开始用writer写");
		try
		{
			System.out.println("先初始化serializer");
			serializer.setOutput( writer );
			System.out.println("初始化serializer成功");
			System.out.println("开始文档");
			// Emits the XML declaration with utf-8 encoding and standalone set to yes before the
			// root element.
			serializer.startDocument("utf-8", true);
			System.out.println("设置UTF8");
			System.out.println("开始第一个节点");
			serializer.startTag("", "BaseDeviceInfos");
			// A null list throws here; the last catch logs it and the method returns null.
			System.out.println("载入队列的大小"+baseDeviceInfoList.size());
			for( BaseDeviceInfo temp : baseDeviceInfoList )
			{
				System.out.println("开始第一个子节点");
			
				serializer.startTag("", "BaseDeviceInfo" );
				
				/*
				 * 开始设置参数
				 * */
				serializer.startTag("", "DeviceId");
				serializer.text( String.valueOf(temp.getDeviceId() ) );
				serializer.endTag("", "DeviceId");
				System.out.println("deviceId"+String.valueOf(temp.getDeviceId() ));
				
				serializer.startTag("", "DeviceName");
				serializer.text( temp.getDeviceName() );
				serializer.endTag("", "DeviceName");
				
				serializer.endTag("", "BaseDeviceInfo" );
				System.out.println("开始第一个子节点结束");
			}
			serializer.endTag("", "BaseDeviceInfos");
			serializer.endDocument();
			System.out.println("写完毕");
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
		// Reached only after a logged exception; an empty list instead yields a document holding
		// just the empty root element.
		return null;
	}
	
	public static boolean writeToXml( Context context, String sendData, String fileName )
	{
		boolean flag = false;
		
		try
		{
			// MODE_PRIVATE truncates any existing file of that name; a file that cannot be opened
			// is logged and gives false.
			OutputStream out = context.openFileOutput( fileName, context.MODE_PRIVATE );
			OutputStreamWriter outw = new OutputStreamWriter( out );
			
			try
			{
				if( outw != null )
				{
					// With null data the file is still created, left empty, and success is
					// reported.
					if( sendData != null )
						outw.write( sendData );
					// Closing the writer flushes its buffered text into the stream, so success is
					// recorded only after both closes.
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
