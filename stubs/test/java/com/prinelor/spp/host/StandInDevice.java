package com.prinelor.spp.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Test stand-in for the device, the Bluetooth adapter that holds the SIM cards (it can't be had
 * here). It is a bonded BluetoothDevice offering the SPP UUID. The RFCOMM socket the app opens to
 * it is served on a thread that speaks the link's framing (C0-delimited, SLIP-escaped, a 4-byte
 * header of length, channel and checksum), answers each command on channel 2 from what it holds,
 * loops channel-3 voice back, records what it receives, and raises the device's own events when a
 * test calls for them. Multi-byte values are little-endian, text UTF-16LE, call numbers ASCII.
 */
public final class StandInDevice {
	public static final String SPP = "00001101-0000-1000-8000-00805F9B34FB";
	static final Map<String, StandInDevice> devices = new ConcurrentHashMap<>();

	public final String mac;
	// What it holds; a test may change any of it. A null operator is an empty SIM slot.
	public String[] operators = {"46000", "46001"};
	public int[] signal = {80, 60};
	public int battery = 87, batteryState = 0, pbTotal = 250;
	public boolean[] roaming = {false, false};
	public String version = "SB-2.3.1", date = "2012/09/14 10:30", imeiSvn = "01";
	public String[] imei = {"861234560000011", "861234560000029"};
	public byte[] pid = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	public boolean vibrator = true, voiceEnhance, bound, held, refuseSms, refuseConnect;
	public final List<String[]> phonebook = new ArrayList<>();
	public final Set<Integer> unanswered = ConcurrentHashMap.newKeySet();
	public String name, apn, apnUser, apnPassword, ringing, calling;
	public final String[] networkApn = new String[2];
	public final boolean[] networkEnabled = new boolean[2];
	// What it received: channel-2 commands, whole SMS {sim, number, text}, voice, control acks.
	public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<>());
	public final List<String[]> sms = Collections.synchronizedList(new ArrayList<>());
	public final List<byte[]> voice = Collections.synchronizedList(new ArrayList<>());
	public final List<byte[]> control = Collections.synchronizedList(new ArrayList<>());
	private final Map<Integer, String[]> smsParts = new HashMap<>();
	private final List<byte[]> kept = new ArrayList<>();
	private final Set<byte[]> taken = Collections.newSetFromMap(new IdentityHashMap<>());
	private Pipe toApp, fromApp;
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private boolean escaped;

	/** Pairs the device with the phone's adapter, switched on, under this address. */
	public StandInDevice(String mac) {
		this.mac = mac;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true); // pairing needs the phone's Bluetooth on
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		ShadowBluetoothDevice shadow = Shadow.extract(device);
		shadow.setBondState(BluetoothDevice.BOND_BONDED);
		shadow.setUuids(new ParcelUuid[] {ParcelUuid.fromString(SPP)});
		shadow.setFetchUuidsWithSdpResult(true);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		devices.put(mac, this);
	}

	public synchronized boolean connected() {
		return toApp != null && !toApp.closed;
	}

	/** Waits for the next command received with this opcode that no earlier call returned. */
	public byte[] await(int op) {
		byte[][] found = new byte[1][];
		Host.waitFor(() -> (found[0] = next(op)) != null);
		return found[0];
	}

	/** The next command received with this opcode that no earlier call returned, or null. */
	public byte[] next(int op) {
		synchronized (commands) {
			for (byte[] c : commands)
				if ((c[0] & 0xFF) == op && taken.add(c)) return c;
		}
		return null;
	}

	/** Answers the commands left unanswered so far. */
	public void answerKept() throws IOException {
		synchronized (kept) {
			for (byte[] p : kept) answer(p[0] & 0xFF, p);
			kept.clear();
		}
	}

	// The device's own events.
	public void incomingCall(int sim, String number) throws IOException {
		ringing = number;
		send(2, join(0x0A, sim, ascii(number, 42)));
	}

	public void callConnected() throws IOException {
		send(2, join(0x15, 0));
		send(4, join(0x0F));
	}

	public void farEndHangUp() throws IOException {
		ringing = calling = null;
		send(2, join(0x0B));
	}

	public void missedCall(int sim, String number) throws IOException {
		ringing = null;
		send(2, join(0x42, sim, ascii(number, 42)));
	}

	public void incomingSms(int sim, String sender, String text) throws IOException {
		Calendar now = Calendar.getInstance();
		int[] time = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
		byte[] bcd = new byte[6];
		for (int i = 0; i < 6; i++) bcd[i] = (byte) (time[i] % 10 << 4 | time[i] / 10);
		byte[] body = join(0x0C, sim & 0x0F, bcd, utf16(sender, 44), utf16(text, 160), 1, 0);
		int sum = 0;
		for (int i = 1; i < body.length; i++) sum += body[i] & 0xFF;
		send(2, join(body, le(sum, 2)));
	}

	/** The device goes away: the link closes under the app. */
	public synchronized void drop() {
		if (toApp != null) {
			toApp.close();
			fromApp.close();
		}
	}

	synchronized Pipe[] accept() throws IOException {
		if (refuseConnect) throw new IOException("Connection refused");
		drop();
		Pipe in = fromApp = new Pipe(), out = toApp = new Pipe();
		Thread serve = new Thread(() -> serve(in), "stand-in device " + mac);
		serve.setDaemon(true);
		serve.start();
		return new Pipe[] {out, in};
	}

	private void serve(Pipe in) {
		byte[] buf = new byte[512];
		try {
			for (int n; (n = in.read(buf, 0, buf.length)) > 0; )
				for (int i = 0; i < n; i++) receive(buf[i]);
		} catch (IOException e) {
			// the link closed
		}
	}

	private void receive(byte b) throws IOException {
		if (b == (byte) 0xC0) {
			byte[] f = frame.toByteArray();
			frame.reset();
			escaped = false;
			int length = f.length < 4 ? -1 : (f[1] >> 4 & 0x0F) | (f[2] & 0xFF) << 4;
			if (length == f.length - 4 && ((f[0] + f[1] + f[2] + f[3]) & 0xFF) == 0xFF)
				handle(f[1] & 0x0F, Arrays.copyOfRange(f, 4, f.length));
		} else if (escaped) {
			escaped = false;
			frame.write(b == (byte) 0xDC ? 0xC0 : b == (byte) 0xDD ? 0xDB : b);
		} else if (b == (byte) 0xDB) {
			escaped = true;
		} else {
			frame.write(b);
		}
	}

	/** One frame: C0, then header and payload with C0 and DB escaped, then C0. */
	public static byte[] frame(int channel, byte[] payload) {
		byte[] header = {0, (byte) (payload.length << 4 | channel), (byte) (payload.length >> 4), 0};
		header[3] = (byte) ~(header[0] + header[1] + header[2]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xC0);
		for (byte b : join(header, payload)) {
			if (b == (byte) 0xC0 || b == (byte) 0xDB) out.write(0xDB);
			out.write(b == (byte) 0xC0 ? 0xDC : b == (byte) 0xDB ? 0xDD : b);
		}
		out.write(0xC0);
		return out.toByteArray();
	}

	private synchronized void send(int channel, byte[] payload) throws IOException {
		if (toApp == null) throw new IOException("not connected");
		toApp.write(frame(channel, payload));
	}

	private void handle(int channel, byte[] p) throws IOException {
		if (channel == 3) {
			voice.add(p);
			send(3, p);
		} else if (channel == 4) {
			control.add(p);
		} else if (channel == 2 && p.length > 0) {
			commands.add(p);
			int op = p[0] & 0xFF;
			try {
				if (op == 0x06 || op == 0x17) takeSms(op == 0x17, p);
				if (!unanswered.contains(op)) answer(op, p);
				else synchronized (kept) {
					kept.add(p);
				}
			} catch (RuntimeException e) {
				send(2, join(0xFB, op)); // a command too short for its opcode
			}
		}
	}

	private void answer(int op, byte[] p) throws IOException {
		int sim = p.length > 1 ? p[1] : 0;
		boolean simOk = sim >= 1 && sim <= operators.length && operators[sim - 1] != null;
		switch (op) {
		case 0x01:
			send(2, join(0x01, present(0) | present(1) << 4, ascii(operators[0], 7), ascii(operators[1], 7),
					present(0) * signal[0], present(1) * signal[1], le(battery, 4), batteryState,
					(roaming[0] ? 1 : 0) | (roaming[1] ? 0x10 : 0)));
			break;
		case 0x12:
			send(2, join(0x16, ascii(version, 40), ascii(date, 20)));
			break;
		case 0x71: {
			boolean known = sim >= 1 && sim <= imei.length;
			byte[] address = new byte[6];
			for (int i = 0; i < 6; i++) address[i] = (byte) Integer.parseInt(mac.substring(3 * i, 3 * i + 2), 16);
			send(2, join(0x71, known ? 0 : 1, sim, ascii(known ? imei[sim - 1] : null, 16), ascii(imeiSvn, 3), pid, address));
			break;
		}
		case 0x52:
			send(2, join(0x52, voiceEnhance ? 1 : 0));
			break;
		case 0x31:
			send(2, join(0x51, vibrator ? 1 : 0));
			break;
		case 0x30:
			vibrator = p[1] != 0;
			send(2, join(0x50, vibrator ? 1 : 0));
			break;
		case 0x13:
			voiceEnhance = p[1] != 0;
			send(2, join(0x17, 0));
			break;
		case 0x02: {
			boolean ok = simOk && calling == null;
			if (ok) calling = text(p, 2, 82);
			send(2, join(0x02, ok ? 0 : 3));
			break;
		}
		case 0x05: {
			boolean ok = ringing != null;
			if (ok) calling = ringing;
			ringing = null;
			send(2, join(0x05, ok ? 0 : 1));
			if (ok) callConnected();
			break;
		}
		case 0x04:
			calling = ringing = null;
			held = false;
			send(2, join(0x04));
			break;
		case 0x03:
			send(2, join(0x03, p[1]));
			break;
		case 0x0E:
			held = calling != null;
			send(2, join(0x13, 1, held ? 1 : 0));
			break;
		case 0x0F:
			held = false;
			send(2, join(0x14, 0));
			break;
		case 0x08:
			send(2, join(0x08, simOk ? signal[sim - 1] : 0));
			break;
		case 0x09:
			send(2, join(0x09, battery));
			break;
		case 0x07:
			name = text(p, 1, 112);
			send(2, join(0x07, 0));
			break;
		case 0x0A:
			send(2, join(0x0D, simOk ? 0 : 1, sim, le(simOk ? phonebook.size() : 0, 2), le(pbTotal, 2)));
			break;
		case 0x0B: {
			int index = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
			String[] entry = simOk && index < phonebook.size() ? phonebook.get(index) : new String[2];
			send(2, join(0x0E, entry[0] != null ? 0 : 1, sim, utf16(entry[0], 36), utf16(entry[1], 82), le(index, 2)));
			break;
		}
		case 0x06:
		case 0x17: {
			boolean ok = simOk && !refuseSms;
			send(2, join(0x06, le(ok ? 0 : 1, 2), sim, p[2], p[3]));
			break;
		}
		case 0x14:
			if (simOk) {
				networkApn[sim - 1] = new String(p, 2, 16, StandardCharsets.US_ASCII).trim();
				networkEnabled[sim - 1] = p[18] != 0;
			}
			send(2, join(0x18, simOk ? 0 : 1, sim, simOk && networkEnabled[sim - 1] ? 1 : 0));
			break;
		case 0x90:
			apn = new String(p, 1, 30, StandardCharsets.US_ASCII).trim();
			apnUser = new String(p, 31, 32, StandardCharsets.US_ASCII).trim();
			apnPassword = new String(p, 63, 32, StandardCharsets.US_ASCII).trim();
			send(2, join(0xB0, le(0, 2)));
			break;
		case 0x80:
			bound = p[1] != 0;
			send(2, join(0x80, 0));
			break;
		case 0x81:
			send(2, join(0x81, bound ? 1 : 0));
			break;
		case 0x18:
			break; // hands-free notice: no reply
		default:
			send(2, join(0xFB, op));
		}
	}

	private int present(int slot) {
		return operators[slot] != null ? 1 : 0;
	}

	/** A whole message is recorded once all its parts have come. */
	private void takeSms(boolean multipart, byte[] p) {
		String number = text(p, 4, 44);
		if (!multipart) {
			sms.add(new String[] {"" + p[1], number, text(p, 48, 160)});
			return;
		}
		int id = (p[2] & 0xFF) | (p[3] & 0xFF) << 8, total = p[48], seq = p[49];
		String[] parts = smsParts.computeIfAbsent(id, k -> new String[total]);
		parts[seq] = new String(p, 51, p[50] & 0xFF, StandardCharsets.UTF_16LE);
		if (!Arrays.asList(parts).contains(null)) {
			smsParts.remove(id);
			sms.add(new String[] {"" + p[1], number, String.join("", parts)});
		}
	}

	static String text(byte[] p, int offset, int size) {
		int n = 0;
		while (n + 1 < size && offset + n + 1 < p.length && (p[offset + n] != 0 || p[offset + n + 1] != 0)) n += 2;
		return new String(p, offset, n, StandardCharsets.UTF_16LE);
	}

	static byte[] ascii(String s, int size) {
		return Arrays.copyOf(s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII), size);
	}

	static byte[] utf16(String s, int size) {
		return Arrays.copyOf(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_16LE), size);
	}

	static byte[] le(int value, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) b[i] = (byte) (value >> 8 * i);
		return b;
	}

	/** Bytes from parts that are each a byte[] or one byte's value. */
	static byte[] join(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof byte[]) out.writeBytes((byte[]) part);
			else out.write(((Number) part).intValue());
		}
		return out.toByteArray();
	}

	/** One direction of the RFCOMM link. Reading a closed pipe throws, as a closed socket does. */
	static final class Pipe extends InputStream {
		private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
		private byte[] chunk = new byte[0];
		private int pos;
		volatile boolean closed;

		final OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (closed) throw new IOException("Broken pipe");
				queue.add(Arrays.copyOfRange(b, off, off + len));
			}
		};

		void write(byte[] b) throws IOException {
			out.write(b, 0, b.length);
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 1 ? -1 : b[0] & 0xFF;
		}

		/** An interrupt while waiting ends the read with -1, the interrupt kept. */
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			try {
				while (pos == chunk.length) {
					if (closed) throw new IOException("bt socket closed, read return: -1");
					byte[] next = queue.poll(50, TimeUnit.MILLISECONDS);
					if (next != null) {
						chunk = next;
						pos = 0;
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return -1;
			}
			int n = Math.min(len, chunk.length - pos);
			System.arraycopy(chunk, pos, b, off, n);
			pos += n;
			return n;
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	/** The phone's view of a stand-in: its RFCOMM socket leads to the stand-in. */
	@Implements(BluetoothDevice.class)
	public static class DeviceShadow extends ShadowBluetoothDevice {
		@RealObject
		private BluetoothDevice real;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			StandInDevice device = devices.get(real.getAddress());
			if (device == null || !uuid.toString().equalsIgnoreCase(SPP)) return super.createRfcommSocketToServiceRecord(uuid);
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			((SocketShadow) Shadow.extract(socket)).device = device;
			return socket;
		}

		@Resetter
		public static void reset() {
			for (StandInDevice device : devices.values()) device.drop();
			devices.clear();
			ShadowBluetoothDevice.reset();
		}
	}

	@Implements(BluetoothSocket.class)
	public static class SocketShadow extends ShadowBluetoothSocket {
		StandInDevice device;
		private Pipe[] link;

		@Implementation
		@Override
		protected void connect() throws IOException {
			// Connecting needs no radio and fails only when refuseConnect is set, where a real
			// BluetoothSocket.connect can also fail for a device out of range.
			if (device == null) super.connect();
			else link = device.accept();
		}

		@Implementation
		@Override
		protected InputStream getInputStream() {
			return link != null ? link[0] : super.getInputStream();
		}

		@Implementation
		@Override
		protected OutputStream getOutputStream() {
			return link != null ? link[1].out : super.getOutputStream();
		}

		@Implementation
		@Override
		protected void close() throws IOException {
			if (link != null) {
				link[0].close();
				link[1].close();
			}
			super.close();
		}
	}
}
