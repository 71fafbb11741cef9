// Stand-in for the MC server, written for this project's tests and manual runs (not the real server).
// The data file's layout, and the Ex_McResourcesInfo built from it.
package ndt.mc.server.stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DevicePageInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceTypeInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McDeviceParameterSamplingRecordInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;

/**
 * mcserver-data.json, read with Gson. Devices are generated from a short spec per type:
 * ids firstId.. firstId+count-1, names namePrefix + a two-digit number.
 */
class McServerData {

	static class Param { int index; String name; int catg; String oid; String value; String unit; String options; String floor; String top; boolean readonly; }
	static class Page { int index; String name; List<Param> parameters = new ArrayList<Param>(); }
	static class Type { String name; String vender; String version; List<Page> pages = new ArrayList<Page>(); }
	static class Devices { String type; int count; String namePrefix; long firstId; }
	static class Sampling { String name; long device; long page; long parameter; long intervalMs = 60000; boolean noHistory; }
	/** 一条报警；hoursAgo 相对于服务器启动时间 */
	static class Alarm { long device; int level; int warnId; String text; double hoursAgo; }

	List<Type> deviceTypes = new ArrayList<Type>();
	List<Devices> devices = new ArrayList<Devices>();
	List<Sampling> samplingRecords = new ArrayList<Sampling>();
	List<Alarm> currentAlarms = new ArrayList<Alarm>();
	List<Alarm> historyAlarms = new ArrayList<Alarm>();

	static McServerData load(String file) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, McServerData.class);
		}
	}

	/** Builds the resources the app downloads: devices linked to their type by name, types with pages and parameters. */
	Ex_McResourcesInfo toResources() {
		Ex_McResourcesInfo res = new Ex_McResourcesInfo();
		res.setTitle("MC stand-in");
		for (Type t : deviceTypes) {
			Ex_DeviceTypeInfo type = new Ex_DeviceTypeInfo();
			type.setName(t.name);
			type.setVender(t.vender);
			type.setVersion(t.version);
			for (Page p : t.pages) {
				Ex_DevicePageInfo page = new Ex_DevicePageInfo();
				page.setIndex(p.index);
				page.setName(p.name);
				for (Param q : p.parameters) {
					Ex_DeviceParameterInfo par = new Ex_DeviceParameterInfo();
					par.setIndex(q.index);
					par.setName(q.name);
					par.setOID(q.oid);
					par.getValueCatg().setCagCode(q.catg);
					par.setParameterUnit(q.unit);
					par.setParameterOption(q.options);
					par.setNumberValueRangeFloor(q.floor);
					par.setNumberValueRangeTop(q.top);
					par.setParameterReadonly(q.readonly);
					page.getParameters().add(par);
				}
				type.getMetadata().getParameters().add(page);
			}
			type.infoConsitencePadding();
			res.getAllDeviceTypeList().add(type);
		}
		for (Devices d : devices) {
			for (int i = 0; i < d.count; i++) {
				Ex_DeviceInfo dev = new Ex_DeviceInfo();
				dev.setID(d.firstId + i);
				dev.setName(String.format("%s%02d", d.namePrefix, i + 1));
				dev.setCaption(dev.getName());
				dev.setDeviceTypeName(d.type);
				dev.setSlotNumber(i + 1);
				res.getDevices().add(dev);
			}
		}
		for (Sampling s : samplingRecords) {
			Ex_McDeviceParameterSamplingRecordInfo rec = new Ex_McDeviceParameterSamplingRecordInfo();
			rec.setRrdFileName(s.name);
			rec.setTaskInfoID(s.name);
			rec.setDeviceID(s.device);
			rec.setPageID(s.page);
			rec.setParameterID(s.parameter);
			rec.setnSamplingInterval(s.intervalMs);
			res.getSamplingRecordInfoList().add(rec);
		}
		return res;
	}
}
