// Stand-in for the MC server, written for this project's tests and manual runs (not the real server).
// Answers I_NdtMcAndroidRemoteApi from the data it loaded and the state it keeps in memory.
package ndt.mc.server.stub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_AlarmInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceMonitorViewInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DevicePageInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterValueCatg;
import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McDeviceParameterSamplingRecordInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceAlarmCount;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceParameterValueBuffer;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceParameterValueInfo;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_ParameterReadResponse;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_ParameterWriteResponse;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_WarnStatInfoOfDevice;

/**
 * The served interface. Methods the app never calls refuse with UnsupportedOperationException.
 */
class McServerApi implements I_NdtMcAndroidRemoteApi {

	/** 已注册的客户端：UDP 通知发往 address:port */
	static class Client {
		final long appId; final InetAddress address; final int port;
		volatile long expiresAt; int pocketId;
		Client(long appId, InetAddress address, int port, long expiresAt) { this.appId = appId; this.address = address; this.port = port; this.expiresAt = expiresAt; }
	}
	/** 参数采样登记：按间隔发送读数 */
	static class Sampling {
		final long appId, deviceId; final String oid; final int intervalMs; final InetAddress from; long due;
		Sampling(long appId, long deviceId, String oid, int intervalMs, InetAddress from) { this.appId = appId; this.deviceId = deviceId; this.oid = oid; this.intervalMs = Math.max(intervalMs, 100); this.from = from; }
	}
	/** 一个采样记录的取值历史，时间升序 */
	static class History {
		final Ex_McDeviceParameterSamplingRecordInfo record; final List<Long> times = new ArrayList<Long>(); final List<Double> values = new ArrayList<Double>();
		History(Ex_McDeviceParameterSamplingRecordInfo record) { this.record = record; }
	}

	final McServerStub server;
	final Ex_McResourcesInfo resources;
	final ResourcesHelper helper;
	final Map<Long, Client> clients = new ConcurrentHashMap<Long, Client>();
	final List<Sampling> samplings = new CopyOnWriteArrayList<Sampling>();
	final List<Ex_McAlarmInfo> currentAlarms = new CopyOnWriteArrayList<Ex_McAlarmInfo>();
	final List<Ex_AlarmInfo> historyAlarms = new ArrayList<Ex_AlarmInfo>();
	/** 参数当前值，键为 "deviceId/OID" */
	final Map<String, String> values = new ConcurrentHashMap<String, String>();
	final Map<String, History> histories = new LinkedHashMap<String, History>();
	int nextWarnId = 100;

	McServerApi(McServerStub server, McServerData data) {
		this.server = server;
		resources = data.toResources();
		helper = new ResourcesHelper(resources);
		long now = System.currentTimeMillis();
		for (Ex_DeviceInfo dev : resources.getDevices())
			for (McServerData.Type t : data.deviceTypes)
				if (t.name.equals(dev.getDeviceTypeName()))
					for (McServerData.Page p : t.pages)
						for (McServerData.Param q : p.parameters)
							values.put(dev.getID() + "/" + q.oid, q.value);
		for (McServerData.Alarm a : data.historyAlarms)
			historyAlarms.add(history(a.device, a.level, a.warnId, a.text, new Date(now - (long) (a.hoursAgo * 3600000))));
		for (McServerData.Alarm a : data.currentAlarms) {
			Date when = new Date(now - (long) (a.hoursAgo * 3600000));
			currentAlarms.add(alarm(a.device, a.level, a.warnId, a.text, when));
			historyAlarms.add(history(a.device, a.level, a.warnId, a.text, when));
		}
		historyAlarms.sort((x, y) -> x.getOccureddate().compareTo(y.getOccureddate()));
		for (McServerData.Sampling s : data.samplingRecords)
			if (!s.noHistory)
				for (Ex_McDeviceParameterSamplingRecordInfo r : resources.getSamplingRecordInfoList())
					if (r.getRrdFileName().equals(s.name))
						histories.put(s.name, seedHistory(r, now));
	}

	static Ex_McAlarmInfo alarm(long deviceId, int level, int warnId, String text, Date when) {
		Ex_McAlarmInfo a = new Ex_McAlarmInfo();
		a.setSourceDeviceID(deviceId);
		a.setnWarnID(warnId);
		a.setnOriginalLevel(level);
		a.setOriginalAlarmDescription(text);
		a.setOccuredDate(when);
		return a;
	}

	static Ex_AlarmInfo history(long deviceId, int level, int warnId, String text, Date when) {
		Ex_AlarmInfo h = new Ex_AlarmInfo();
		h.setDeviceid((int) deviceId);
		h.setAlarmlevel(level);
		h.setWarnid(warnId);
		h.setAlarmdescription(text);
		h.setOccureddate(when);
		h.setIscanceled(false);
		return h;
	}

	Ex_DeviceParameterInfo parameter(long deviceId, String oid) {
		return oid == null ? null : helper.FindParameter(deviceId, oid);
	}

	/** 48 小时的随机游走历史（围绕并结束于参数的当前值，范围内取值） */
	History seedHistory(Ex_McDeviceParameterSamplingRecordInfo r, long now) {
		History h = new History(r);
		Ex_DeviceParameterInfo p = helper.getParameter(r.getDeviceID(), r.getPageID(), r.getParameterID());
		double lo = Double.parseDouble(p.getNumberValueRangeFloor()), hi = Double.parseDouble(p.getNumberValueRangeTop());
		double v0 = Double.parseDouble(values.get(r.getDeviceID() + "/" + p.getOID())), v = v0;
		Random rnd = new Random(r.getRrdFileName().hashCode());
		long step = Math.max(r.getnSamplingInterval(), 1000);
		for (long t = now - 48 * 3600000L; t <= now; t += step) {
			h.times.add(t);
			h.values.add(0.0);
		}
		for (int i = h.values.size() - 1; i >= 0; i--) {
			h.values.set(i, v);
			v = Math.max(lo, Math.min(hi, v + (rnd.nextDouble() - 0.5) * (hi - lo) * 0.02 + (v0 - v) * 0.01));
		}
		return h;
	}

	/** Adds the current value of each charted record whose interval has passed; called by the server's timer. */
	synchronized void sampleHistories(long now) {
		for (History h : histories.values()) {
			long last = h.times.get(h.times.size() - 1);
			if (now - last >= h.record.getnSamplingInterval()) {
				Ex_DeviceParameterInfo p = helper.getParameter(h.record.getDeviceID(), h.record.getPageID(), h.record.getParameterID());
				try {
					h.values.add(Double.parseDouble(values.get(h.record.getDeviceID() + "/" + p.getOID())));
					h.times.add(now);
				} catch (NumberFormatException e) {
					// 非数值不入历史
				}
			}
		}
	}

	synchronized Ex_McAlarmInfo raise(long deviceId, int level, String text) {
		Ex_McAlarmInfo a = alarm(deviceId, level, nextWarnId++, text, new Date());
		currentAlarms.add(a);
		historyAlarms.add(history(deviceId, level, a.getnWarnID(), text, a.getOccuredDate()));
		return a;
	}

	synchronized List<Ex_McAlarmInfo> confirm(long deviceId) {
		List<Ex_McAlarmInfo> gone = getAlarms(deviceId);
		currentAlarms.removeAll(gone);
		return gone;
	}

	/** 时间段内的历史报警，最早的在前；ids 非空时只取这些设备的 */
	synchronized List<Ex_AlarmInfo> span(Date start, Date end, List<?> ids) {
		Set<Long> wanted = null;
		if (ids != null) {
			wanted = new HashSet<Long>();
			for (Object o : ids) wanted.add(((Number) o).longValue());
		}
		List<Ex_AlarmInfo> list = new ArrayList<Ex_AlarmInfo>();
		for (Ex_AlarmInfo a : historyAlarms)
			if (!a.getOccureddate().before(start) && !a.getOccureddate().after(end)
					&& (wanted == null || wanted.contains(a.getDeviceid().longValue())))
				list.add(a);
		return list;
	}

	/** The app passes indexes, not a page number and size: records from..to-1 of the span, clamped. */
	static List<Ex_AlarmInfo> window(List<Ex_AlarmInfo> span, int from, int to) {
		int f = Math.max(0, Math.min(from, span.size())), t = Math.max(f, Math.min(to, span.size()));
		return new ArrayList<Ex_AlarmInfo>(span.subList(f, t));
	}

	@Override
	public ArrayList<Ex_McAlarmInfo> getAlarms(long deviceId) {
		ArrayList<Ex_McAlarmInfo> list = new ArrayList<Ex_McAlarmInfo>();
		for (Ex_McAlarmInfo a : currentAlarms)
			if (a.getSourceDeviceID() == deviceId) list.add(a);
		return list;
	}

	@Override
	public ArrayList<Ex_McAlarmInfo> getAllAlarms() {
		return new ArrayList<Ex_McAlarmInfo>(currentAlarms);
	}

	@Override
	public Ex_McResourcesInfo downloadResources() {
		return resources;
	}

	@Override
	public boolean registerClient(long appId, ArrayList<String> localIps, int localUdpBindingPort, long heartBeatInterval) {
		clients.put(appId, new Client(appId, McServerStub.remoteAddress(), localUdpBindingPort,
				System.currentTimeMillis() + Math.max(heartBeatInterval, 60000)));
		return true;
	}

	@Override
	public boolean unRegisterClient(long appId) {
		return clients.remove(appId) != null;
	}

	@Override
	public boolean isEnableUdpClientHeartbeatReceivingServer() {
		return true;
	}

	@Override
	public int getnUdpClientHeartbeatReceivingServerPort() {
		return server.getUdpPort();
	}

	@Override
	public List<Ex_DeviceAlarmCount> FacadegetAlarmCountBewteen(Date startTime, Date endTime) {
		Map<Long, Ex_DeviceAlarmCount> counts = new LinkedHashMap<Long, Ex_DeviceAlarmCount>();
		for (Ex_AlarmInfo a : span(startTime, endTime, null)) {
			Ex_DeviceAlarmCount c = counts.get(a.getDeviceid().longValue());
			if (c == null) {
				c = new Ex_DeviceAlarmCount();
				c.setDeviceId(a.getDeviceid());
				counts.put(c.getDeviceId(), c);
			}
			c.setAlarmCount(c.getAlarmCount() + 1);
		}
		return new ArrayList<Ex_DeviceAlarmCount>(counts.values());
	}

	@Override
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date startTime, Date endTime, int pageIndex, int pageSize) {
		return window(span(startTime, endTime, null), pageIndex, pageSize);
	}

	/** The app passes device ids here (the interface names them alarm levels). */
	@Override
	public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date startTime, Date endTime, List<Integer> alarmLevels, int pageIndex, int pageSize) {
		return window(span(startTime, endTime, alarmLevels), pageIndex, pageSize);
	}

	/** templateName is the record's rrdFileName, templateType the width, reportFormatType the height. */
	@Override
	public byte[] PrintReport(String templateName, int templateType, int reportFormatType, Date startTime, Date endTime) {
		History h = histories.get(templateName);
		if (h == null) return null;
		List<Long> ts = new ArrayList<Long>();
		List<Double> vs = new ArrayList<Double>();
		synchronized (this) {
			for (int i = 0; i < h.times.size(); i++) {
				long t = h.times.get(i);
				if (t >= startTime.getTime() && t <= endTime.getTime()) { ts.add(t); vs.add(h.values.get(i)); }
			}
		}
		int w = Math.max(templateType, 8), ht = Math.max(reportFormatType, 8), m = Math.max(2, Math.min(w, ht) / 20);
		Ex_DeviceParameterInfo p = helper.getParameter(h.record.getDeviceID(), h.record.getPageID(), h.record.getParameterID());
		double lo = Double.parseDouble(p.getNumberValueRangeFloor()), hi = Double.parseDouble(p.getNumberValueRangeTop());
		BufferedImage img = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, ht);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i <= 4; i++) g.drawLine(m, m + (ht - 2 * m) * i / 4, w - m, m + (ht - 2 * m) * i / 4);
		g.setColor(Color.BLACK);
		g.drawRect(m, m, w - 2 * m, ht - 2 * m);
		g.setColor(Color.BLUE);
		g.setStroke(new BasicStroke(2));
		long t0 = startTime.getTime(), span = Math.max(1, endTime.getTime() - t0);
		int px = -1, py = -1;
		for (int i = 0; i < ts.size(); i++) {
			int x = m + (int) ((ts.get(i) - t0) * (w - 2 * m) / span);
			int y = ht - m - (int) ((vs.get(i) - lo) / (hi - lo) * (ht - 2 * m));
			if (px >= 0) g.drawLine(px, py, x, y);
			px = x; py = y;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	@Override
	public boolean RegisterDeviceParameterSampling(Ex_DeviceMonitorViewInfo info, long appId) {
		if (info == null || parameter(info.getDeviceID(), info.getParameterOID()) == null) return false;
		UnregisterDeviceParameterSampling(info, appId);
		samplings.add(new Sampling(appId, info.getDeviceID(), info.getParameterOID(), info.getnSamplingIntervel(), McServerStub.remoteAddress()));
		return true;
	}

	@Override
	public boolean UnregisterDeviceParameterSampling(Ex_DeviceMonitorViewInfo info, long appId) {
		boolean found = false;
		for (Sampling s : samplings)
			if (s.appId == appId && s.deviceId == info.getDeviceID() && s.oid.equals(info.getParameterOID()))
				found |= samplings.remove(s);
		return found;
	}

	@Override
	public List<Ex_ParameterReadResponse> RefreshParameters(long device_uid, Ex_DevicePageInfo page) {
		List<Ex_ParameterReadResponse> list = new ArrayList<Ex_ParameterReadResponse>();
		if (page != null && page.getParameters() != null)
			for (Ex_DeviceParameterInfo p : page.getParameters()) list.add(RefreshParameter(device_uid, p));
		return list;
	}

	@Override
	public Ex_ParameterReadResponse RefreshParameter(long device_uid, Ex_DeviceParameterInfo parameterInfo) {
		Ex_DeviceParameterInfo p = parameterInfo == null ? null : parameter(device_uid, parameterInfo.getOID());
		Ex_ParameterReadResponse r = new Ex_ParameterReadResponse();
		Ex_DeviceParameterValueBuffer b = new Ex_DeviceParameterValueBuffer();
		b.setTargetParameter(p != null ? p : parameterInfo);
		if (p != null) {
			Ex_DeviceParameterValueInfo v = new Ex_DeviceParameterValueInfo();
			v.SetValue(values.get(device_uid + "/" + p.getOID()), p.getValueCatg());
			b.setValue(v);
			b.setCatg(p.getValueCatg());
		}
		r.setValueBuffer(b);
		r.setSuccess(p != null);
		return r;
	}

	/** A selection (code 1) is written as the value in parentheses and kept as its label, which the app reads back. */
	@Override
	public Ex_ParameterWriteResponse SetParameter(long device_uid, Ex_DeviceParameterInfo parameterInfo, Ex_DeviceParameterValueInfo parameterValue) {
		Ex_ParameterWriteResponse r = new Ex_ParameterWriteResponse();
		Ex_DeviceParameterInfo p = parameterInfo == null ? null : parameter(device_uid, parameterInfo.getOID());
		String v = parameterValue == null ? null : parameterValue.getStrValue();
		if (p == null || v == null) {
			r.setErrorInfo("参数不存在！");
		} else if (p.isParameterReadonly()) {
			r.setErrorInfo("参数只读，不能设置！");
		} else {
			if (p.getValueCatg().getCagCode() == Ex_DeviceParameterValueCatg.NDT_SelctionFromChoices && p.getParameterOption() != null) {
				for (String o : p.getParameterOption().split("\\\\")) {
					int i = o.indexOf('('), j = o.indexOf(')');
					if (i > 0 && j > i && o.substring(i + 1, j).equals(v)) v = o.substring(0, i);
				}
			}
			values.put(device_uid + "/" + p.getOID(), v);
			r.setSuccess(true);
		}
		return r;
	}

	// ---- not called by the app ----
	static UnsupportedOperationException no() { return new UnsupportedOperationException("not served by the stand-in MC server"); }
	@Override public ArrayList<Ex_DeviceInfo> getAllDevicess() { throw no(); }
	@Override public byte[] downloadResourcesInCompatibleMode() { throw no(); }
	@Override public boolean uploadResourcesInCompatibleMode(byte[] zip, boolean import_page) { throw no(); }
	@Override public boolean isEnableEmbededWebServerDeviceAccessWriting() { throw no(); }
	@Override public int getnCurrentMcResourcesHashCode() { throw no(); }
	@Override public List<Ex_AlarmInfo> AlarmRecordsQUery(Date s, Date e) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date s, Date e) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date s, Date e, long deviceUid) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date s, Date e, List<Integer> alarmLevels) { throw no(); }
	@Override public List<Ex_DeviceAlarmCount> FacadegetAlarmCountBewteen(Date s, Date e, int alarmType) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUery(Date s, Date e, String deviceName) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmLevel(Date s, Date e, String deviceName, Integer alarmLevel) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmLevel(Date s, Date e, Integer alarmLevel) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmLevel(Date s, Date e, List<Integer> alarmLevels, Integer alarmLevel) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e, String alarmDescription, String deviceName) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e, String alarmDescription) { throw no(); }
	@Override public List<Ex_AlarmInfo> FacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e, List<Integer> alarmLevels, String alarmdescription) { throw no(); }
	@Override public List<Ex_WarnStatInfoOfDevice> FacadeAlarmRecordsStatistic(Date s, Date e) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date s, Date e, long deviceUid, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUery(Date s, Date e, String deviceName, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmLevel(Date s, Date e, String deviceName, Integer alarmLevel, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmLevel(Date s, Date e, Integer alarmLevel, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmLevel(Date s, Date e, List<Integer> alarmLevels, Integer alarmLevel, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e, String alarmDescription, String deviceName, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e, String alarmDescription, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_AlarmInfo> PartFacadeAlarmRecordsQUeryByAlarmdescription(Date s, Date e, List<Integer> alarmLevels, String alarmdescription, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_DeviceAlarmCount> PartFacadegetAlarmCountBewteen(Date s, Date e, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_DeviceAlarmCount> PartFacadegetAlarmCountBewteen(Date s, Date e, int alarmType, int pageIndex, int pageSize) { throw no(); }
	@Override public List<Ex_WarnStatInfoOfDevice> PartFacadeAlarmRecordsStatistic(Date s, Date e, int pageIndex, int pageSize) { throw no(); }
}
