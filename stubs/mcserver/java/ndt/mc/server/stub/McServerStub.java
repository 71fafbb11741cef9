// Stand-in for the MC server, written for this project's tests and manual runs (not the real server).
// Hessian over the JDK's HttpServer, UDP notifications as JSON, alarms raised and confirmed from the console.
package ndt.mc.server.stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.server.HessianSkeleton;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;
import ndt.mc.shared.definition.thirdparty.notification.Ex_HeartBeatNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McAlarmNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McParameterReadingNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_RegistrationNotificationFromClientRecord;

/**
 * Runs on 127.0.0.1: Hessian at http://127.0.0.1:&lt;httpPort&gt;/HessianMcApi.servlet, UDP on getUdpPort().
 * Usage: McServerStub &lt;httpPort&gt; &lt;dataFile&gt; [heartbeatMs [udpPort]]; console lines
 * "alarm &lt;deviceId&gt; &lt;level&gt; &lt;text&gt;", "confirm &lt;deviceId&gt;", "quit".
 */
public class McServerStub {

	public static final String PATH = "/HessianMcApi.servlet";
	private static final ThreadLocal<InetAddress> REMOTE = new ThreadLocal<InetAddress>();

	private final Gson gson = new Gson();
	private final McServerApi api;
	private final HttpServer http;
	private final ExecutorService httpThreads = Executors.newCachedThreadPool();
	private final DatagramSocket udp;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	public static McServerStub start(int httpPort, String dataFile) throws IOException {
		return new McServerStub(httpPort, dataFile, 3000, 0);
	}

	/** Port 0 picks a free port; heartbeats go to each registered client every heartbeatMs. */
	public McServerStub(int httpPort, String dataFile, long heartbeatMs, int udpPort) throws IOException {
		api = new McServerApi(this, McServerData.load(dataFile));
		InetAddress lo = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		HessianSkeleton skeleton = new HessianSkeleton(api, I_NdtMcAndroidRemoteApi.class);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext(PATH, ex -> {
			try (InputStream in = ex.getRequestBody()) {
				// 与 HessianServlet 相同：'c' 后的主版本号决定回复格式
				REMOTE.set(ex.getRemoteAddress().getAddress());
				Hessian2Input hin = new Hessian2Input(in);
				if (hin.read() != 'c') throw new IOException("expected 'c' in hessian input");
				int major = hin.read();
				hin.read();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				AbstractHessianOutput out = major >= 2 ? new Hessian2Output(body) : new HessianOutput(body);
				skeleton.invoke(hin, out);
				out.flush();
				ex.getResponseHeaders().set("Content-Type", "application/x-hessian");
				ex.sendResponseHeaders(200, body.size());
				ex.getResponseBody().write(body.toByteArray());
			} catch (Exception e) {
				ex.sendResponseHeaders(500, -1);
			} finally {
				REMOTE.remove();
				ex.close();
			}
		});
		http.setExecutor(httpThreads);
		http.start();
		Thread receiver = new Thread(this::receive, "mcserver-udp");
		receiver.setDaemon(true);
		receiver.start();
		timer.scheduleAtFixedRate(this::heartbeat, heartbeatMs, heartbeatMs, TimeUnit.MILLISECONDS);
		timer.scheduleWithFixedDelay(this::sample, 200, 200, TimeUnit.MILLISECONDS);
		System.out.println("MC stand-in server: http://127.0.0.1:" + getHttpPort() + PATH + " udp " + getUdpPort());
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getUdpPort() {
		return udp.getLocalPort();
	}

	/** Adds a current (and history) alarm and notifies every client with operation code 1. */
	public void raiseAlarm(long deviceId, int level, String text) {
		notifyAlarm(1, api.raise(deviceId, level, text));
	}

	/** Confirms the device's current alarms: one notification with operation code 3 for each. */
	public void confirmAlarms(long deviceId) {
		for (Ex_McAlarmInfo a : api.confirm(deviceId)) notifyAlarm(3, a);
	}

	/** Whether a client with this app id is registered now. */
	public boolean isRegistered(long appId) {
		return api.clients.containsKey(appId);
	}

	public void stop() {
		timer.shutdownNow();
		http.stop(0);
		httpThreads.shutdownNow();
		udp.close();
	}

	/** The address of the Hessian call being served, or loopback outside a call. */
	static InetAddress remoteAddress() {
		InetAddress a = REMOTE.get();
		return a != null ? a : InetAddress.getLoopbackAddress();
	}

	private void notifyAlarm(int operation, Ex_McAlarmInfo alarm) {
		Ex_McAlarmNotificationRecord r = new Ex_McAlarmNotificationRecord();
		r.setnOperationCode(operation);
		r.setDeviceId(alarm.getSourceDeviceID());
		r.setAlarm(alarm);
		for (McServerApi.Client c : api.clients.values()) send(c, 1, r);
	}

	private void heartbeat() {
		long now = System.currentTimeMillis();
		api.clients.values().removeIf(c -> c.expiresAt < now);
		for (McServerApi.Client c : api.clients.values()) send(c, 0, new Ex_HeartBeatNotificationRecord());
	}

	/** Readings of the registered samplings that are due, sent to the clients at the address that registered them. */
	private void sample() {
		long now = System.currentTimeMillis();
		api.sampleHistories(now);
		for (McServerApi.Sampling s : api.samplings) {
			if (s.due > now) continue;
			s.due = now + s.intervalMs;
			Ex_DeviceParameterInfo p = api.parameter(s.deviceId, s.oid);
			Ex_McParameterReadingNotificationRecord r = new Ex_McParameterReadingNotificationRecord();
			r.setDeviceID(s.deviceId);
			r.setOid(s.oid);
			r.setValue(api.values.get(s.deviceId + "/" + s.oid));
			r.setCatg(p.getValueCatg());
			for (McServerApi.Client c : api.clients.values())
				if (c.address.equals(s.from)) send(c, 2, r);
		}
	}

	private void send(McServerApi.Client c, int type, Object content) {
		Ex_McNotificationRecord n = new Ex_McNotificationRecord();
		synchronized (c) {
			n.setPocketId(++c.pocketId);
			n.setType(type);
			n.setContent(gson.toJson(content));
			byte[] data = gson.toJson(n).getBytes(StandardCharsets.UTF_8);
			try {
				udp.send(new DatagramPacket(data, data.length, c.address, c.port));
			} catch (IOException e) {
				// 客户端不可达时丢弃
			}
		}
	}

	/** Registration records from clients renew a known client's registration. */
	private void receive() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				Ex_RegistrationNotificationFromClientRecord r = gson.fromJson(
						new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), Ex_RegistrationNotificationFromClientRecord.class);
				McServerApi.Client c = r == null ? null : api.clients.get((long) r.getAppId());
				if (c != null) c.expiresAt = System.currentTimeMillis() + r.getnValidTimeSpanInMiliSeconds();
			} catch (Exception e) {
				// 套接字关闭或内容无法解析
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("usage: McServerStub <httpPort> <dataFile> [heartbeatMs [udpPort]]");
			return;
		}
		McServerStub server = new McServerStub(Integer.parseInt(args[0]), args[1],
				args.length > 2 ? Long.parseLong(args[2]) : 3000, args.length > 3 ? Integer.parseInt(args[3]) : 0);
		// 控制台输入结束（如 stdin 为 /dev/null）时服务器继续运行；quit 停止它
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = console.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+", 4);
			try {
				if (w[0].equals("alarm") && w.length == 4) {
					server.raiseAlarm(Long.parseLong(w[1]), Integer.parseInt(w[2]), w[3]);
					System.out.println("ok");
				} else if (w[0].equals("confirm") && w.length == 2) {
					server.confirmAlarms(Long.parseLong(w[1]));
					System.out.println("ok");
				} else if (w[0].equals("quit")) {
					server.stop();
					return;
				} else if (!w[0].isEmpty()) {
					System.out.println("commands: alarm <deviceId> <level> <text> | confirm <deviceId> | quit");
				}
			} catch (NumberFormatException e) {
				System.out.println("bad number: " + e.getMessage());
			}
		}
	}
}
