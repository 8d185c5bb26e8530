// Stand-in for the smart shoe (the Bluetooth LE step counter the app pairs with, which can't be had here).
// Under Robolectric it is a remote device of the platform's Bluetooth adapter: it advertises its name to the
// running LE scans, and when the app connects it offers the service 0000ffb0 with the characteristic 0000ffb2
// (write, notify, CCC descriptor), answering each command written to it with notifications built from its own
// state: today's steps, calories and distance, the stored days, the clock, SN, firmware version, battery, the
// profile the app writes, the bound user name and the challenges; with auto-sync on it pushes today's figures
// as it walks. A firmware update is taken in 520-byte frames (26 writes each), checked, verified and swapped in
// on restart.
package stubshoe;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class StubShoe {
	public static final int WALK = 0, QUICK = 1, RUN = 2, CLIMB = 3;
	private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	private static final UUID CHARACTERISTIC = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int[] CAL_PER_KIND = { 10, 13, 20, 25 }; // per step: weight * this / 200 hundredths of a kcal

	public final String address;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;

	/** A day: steps walk, quick, run, climb; calories (hundredths of a kcal) of each; meters. */
	public int[] today = new int[9];
	public LocalDate day = LocalDate.now();
	public final TreeMap<LocalDate, int[]> days = new TreeMap<>();
	/** The shoe's clock runs this far from the phone's. */
	public Duration clockOffset = Duration.ZERO;
	public String sn = "010102001145200216", version = "V0.1";
	public int battery = 80, mode, lights;
	public int birthYear = 1980, birthMonth = 1, birthDay = 1, weight = 60, height = 170, gender = 0x4D;
	/** Challenge values, 20 bits each, in the app's order. */
	public int[] challenges = new int[10];
	public final byte[] user = new byte[32];
	private final byte[] candidate = new byte[32];
	private final byte[] nameHigh = new byte[16];
	public boolean autoSync, updating;
	public byte[] firmware = new byte[0];
	private boolean runningB;
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream(), image = new ByteArrayOutputStream();

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic characteristic;

	public StubShoe(BluetoothAdapter adapter, String name, String address) {
		this.adapter = adapter;
		this.address = address;
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::linkUp);
	}

	/** Binds the shoe to a user name, as another user's phone would have. */
	public void bind(String name) {
		Arrays.fill(user, (byte) 0);
		byte[] b = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, user, 0, Math.min(32, b.length));
	}

	/** Sends its advertisement (flags and complete name) to every LE scan running. */
	public void advertise() {
		byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
		byte[] adv = new byte[5 + name.length];
		adv[0] = 2;
		adv[1] = 0x01;
		adv[2] = 0x06;
		adv[3] = (byte) (name.length + 1);
		adv[4] = 0x09;
		System.arraycopy(name, 0, adv, 5, name.length);
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			// Every report carries a fixed RSSI of -55, and the advertisement reaches scans only
			// when advertise is called, whereas a real Bluetooth LE device keeps advertising on
			// its own and its signal strength changes with distance.
			cb.onLeScan(device, -55, adv);
		}
	}

	/** Counts steps of one kind; with auto-sync on, today's figures are pushed to the phone. */
	public synchronized void walk(int kind, int steps) {
		rollOver();
		today[kind] += steps;
		today[4 + kind] += steps * weight * CAL_PER_KIND[kind] / 200;
		today[8] += steps * height * 415 / 100000;
		mode = kind + 1;
		lights = kind + 1;
		if (autoSync && gatt != null) {
			send(steps(today, true));
			send(calories(today, true));
		}
	}

	/** The link drops, as when the shoe goes out of range. */
	public synchronized void dropLink() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	public LocalDateTime clock() {
		return LocalDateTime.now().plus(clockOffset);
	}

	private void linkUp(BluetoothGatt g) {
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(c);
		ShadowBluetoothGatt sg = shadowOf(g);
		sg.addDiscoverableService(s);
		sg.allowCharacteristicNotification(c);
		final BluetoothGattCallback appCb = sg.getGattCallback();
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				if (state == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
					linkDown(g);
				}
				appCb.onConnectionStateChange(g, status, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appCb.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				// The CCC write is passed to the app unchanged and does not switch anything on in
				// this stub. Under the Bluetooth specification, a peripheral sends notifications
				// only after the client has written the enable value to this descriptor.
				appCb.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				byte[] cmd = ch.getValue();
				appCb.onCharacteristicWrite(g, ch, status);
				synchronized (StubShoe.this) {
					for (byte[] reply : answer(cmd)) {
						send(reply);
					}
				}
			}
		});
		synchronized (this) {
			gatt = g;
			app = appCb;
			characteristic = c;
			autoSync = false;
		}
		// The connection succeeds at once on every attempt, while a real link can fail or time
		// out.
		sg.notifyConnection(address);
	}

	private synchronized void linkDown(BluetoothGatt g) {
		if (gatt == g) {
			gatt = null;
			autoSync = false;
			updating = false;
		}
	}

	/**
	 * This notifies whether or not notifications were enabled through the CCC descriptor. A real
	 * peripheral following the specification sends nothing until they are enabled.
	 */
	private void send(byte[] value) {
		characteristic.setValue(value);
		app.onCharacteristicChanged(gatt, characteristic, value);
	}

	/** At the first command of a new day of its clock, today's figures are stored as a day and start again. */
	private void rollOver() {
		LocalDate now = clock().toLocalDate();
		if (!now.equals(day)) {
			days.put(day, today);
			today = new int[9];
			day = now;
		}
	}

	private List<byte[]> answer(byte[] cmd) {
		List<byte[]> out = new ArrayList<>();
		if (updating && (frame.size() > 0 || cmd[0] == 0x55)) {
			frame.write(cmd, 0, cmd.length);
			if (frame.size() >= 520) {
				out.add(takeFrame(frame.toByteArray()));
				frame.reset();
			}
			return out;
		}
		rollOver();
		String s = new String(cmd, StandardCharsets.ISO_8859_1);
		LocalDateTime t = clock();
		if (s.startsWith("RSN")) {
			out.add(ascii("SN" + sn));
		} else if (s.startsWith("RTIME")) {
			out.add(packet("ROK", t.getYear() - 2000, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(),
					t.getSecond(), t.getDayOfWeek().getValue() % 7));
		} else if (s.startsWith("WTIME")) {
			clockOffset = Duration.between(LocalDateTime.now(),
					LocalDateTime.of(2000 + cmd[5], cmd[6], cmd[7], cmd[8], cmd[9], cmd[10]));
			out.add(ascii("WTIMEOK"));
		} else if (s.startsWith("RSTEPCAL")) {
			out.add(steps(today, true));
			out.add(calories(today, true));
		} else if (s.startsWith("WAUTOSTEPCAL")) {
			autoSync = cmd[12] == 1;
			out.add(ascii("WAUTOSTEPCALOK"));
			if (autoSync) {
				out.add(steps(today, true));
				out.add(calories(today, true));
			}
		} else if (s.startsWith("RBATTERY")) {
			out.add(packet("ROK", battery));
		} else if (s.startsWith("RFILEN")) {
			List<LocalDate> files = new ArrayList<>(files().keySet());
			files = files.subList(Math.max(0, files.size() - 7), files.size());
			byte[] f1 = packet("FILE1", new int[15]), f2 = packet("FILE2", new int[6]);
			for (int i = 0; i < files.size(); i++) {
				byte[] f = i < 5 ? f1 : f2;
				int at = 5 + 3 * (i % 5);
				f[at] = (byte) (files.get(i).getYear() - 2000);
				f[at + 1] = (byte) files.get(i).getMonthValue();
				f[at + 2] = (byte) files.get(i).getDayOfMonth();
			}
			out.add(f1);
			out.add(f2);
		} else if (s.startsWith("RFILE")) {
			int[] d = files().getOrDefault(LocalDate.of(2000 + cmd[5], cmd[6], cmd[7]), new int[9]);
			out.add(steps(d, false));
			out.add(calories(d, false));
		} else if (s.startsWith("RACHMENT")) {
			for (int half = 0; half < 2; half++) {
				byte[] p = packet("ACH", half, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				for (int i = 0; i < 5; i++) {
					int k = half * 5 + i, v = challenges[k] & 0xFFFFF;
					p[4 + 3 * i] = (byte) (k << 4 | v >> 16);
					p[5 + 3 * i] = (byte) (v >> 8);
					p[6 + 3 * i] = (byte) v;
				}
				out.add(p);
			}
		} else if (s.startsWith("RBIRTHDAY")) {
			out.add(packet("ROK", birthYear / 100, birthYear % 100, birthMonth, birthDay));
		} else if (s.startsWith("RWEIGHT")) {
			out.add(packet("ROK", weight));
		} else if (s.startsWith("RHEIGHT")) {
			out.add(packet("ROK", height));
		} else if (s.startsWith("RGENDER")) {
			out.add(packet("ROK", gender));
		} else if (s.startsWith("RFWVERSION")) {
			out.add(ascii("ROK" + version));
		} else if (s.startsWith("WBIRTHDAY")) {
			birthYear = cmd[9] * 100 + cmd[10];
			birthMonth = cmd[11];
			birthDay = cmd[12];
			out.add(ascii("WBIRTHDAYOK"));
		} else if (s.startsWith("WWEIGHT")) {
			weight = cmd[7] & 0xFF;
			out.add(ascii("WWEIGHTOK"));
		} else if (s.startsWith("WHEIGHT")) {
			height = cmd[7] & 0xFF;
			out.add(ascii("WHEIGHTOK"));
		} else if (s.startsWith("WGENDER")) {
			gender = cmd[7];
			out.add(ascii("WGENDEROK"));
		} else if (s.startsWith("RUSRSTATUS")) {
			out.add(packet("ROK", Arrays.equals(user, new byte[32]) ? 0 : 1));
		} else if (s.startsWith("WURH")) {
			System.arraycopy(cmd, 4, nameHigh, 0, 16);
			out.add(ascii("WURHOK"));
		} else if (s.startsWith("WURL")) {
			System.arraycopy(nameHigh, 0, user, 0, 16);
			System.arraycopy(cmd, 4, user, 16, 16);
			out.add(ascii("WURLOK"));
		} else if (s.startsWith("RUHV")) {
			System.arraycopy(cmd, 4, candidate, 0, 16);
			out.add(ascii("ROK"));
		} else if (s.startsWith("RULV")) {
			System.arraycopy(cmd, 4, candidate, 16, 16);
			out.add(packet("ROK", Arrays.equals(candidate, user) ? 1 : 0));
		} else if (s.startsWith("WCLEARUSR")) {
			Arrays.fill(user, (byte) 0);
			out.add(ascii("WCLEARUSROK"));
		} else if (s.startsWith("UFWSELECT")) {
			out.add(ascii(runningB ? "FWSELECT APPA" : "FWSELECT APPB"));
		} else if (s.startsWith("UUPDATE START")) {
			updating = true;
			image.reset();
			frame.reset();
			out.add(ascii("READY"));
		} else if (s.startsWith("VERIFY")) {
			int[] v = verify(image.toByteArray());
			out.add(packet("VERIFY", v[0] >> 8, v[0], v[1] >> 8, v[1]));
		} else if (s.startsWith("RESTART")) {
			firmware = image.toByteArray();
			runningB = !runningB;
			updating = false;
			out.add(ascii("RESTARTREADY"));
		} else if (s.startsWith("EXIT UPDATE")) {
			updating = false;
			out.add(ascii("EXITOK"));
		}
		return out;
	}

	/** The stored days and today, oldest first. */
	private TreeMap<LocalDate, int[]> files() {
		TreeMap<LocalDate, int[]> f = new TreeMap<>(days);
		f.put(day, today);
		return f;
	}

	/** A frame: 0x55, its index, 512 bytes, their crc and byte sum; the last one ends in FF FF. */
	private byte[] takeFrame(byte[] f) {
		byte[] block = Arrays.copyOfRange(f, 2, 514);
		int[] v = verify(block);
		boolean ok = f[0] == 0x55 && v[0] == ((f[514] & 0xFF) << 8 | f[515] & 0xFF)
				&& v[1] == ((f[516] & 0xFF) << 8 | f[517] & 0xFF);
		if (ok) {
			image.write(block, 0, block.length);
		}
		return new byte[] { 0x55, f[1], (byte) (ok ? 'O' : 'E'), (byte) (ok ? 'K' : 'R') };
	}

	/** CRC-16/CCITT-FALSE and the low 16 bits of the byte sum. */
	private static int[] verify(byte[] data) {
		int crc = 0xFFFF, sum = 0;
		for (byte b : data) {
			sum += b & 0xFF;
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
			}
		}
		return new int[] { crc, sum & 0xFFFF };
	}

	/** 'S', meters (3 bytes), steps walk, quick, run, climb and total (3 bytes each), the step mode for today. */
	private byte[] steps(int[] d, boolean withMode) {
		byte[] p = new byte[withMode ? 20 : 19];
		p[0] = 'S';
		put3(p, 1, d[8] << 8);
		for (int i = 0; i < 4; i++) {
			put3(p, 4 + 3 * i, d[i]);
		}
		put3(p, 16, d[0] + d[1] + d[2] + d[3]);
		if (withMode) {
			p[19] = (byte) mode;
		}
		return p;
	}

	/** "CAL", the calories of walk, quick, run, climb and total (whole kcal in 2 bytes, hundredths in 1), the lights for today. */
	private byte[] calories(int[] d, boolean withLights) {
		byte[] p = new byte[withLights ? 19 : 18];
		p[0] = 'C';
		p[1] = 'A';
		p[2] = 'L';
		for (int i = 0; i < 5; i++) {
			int c = i < 4 ? d[4 + i] : d[4] + d[5] + d[6] + d[7];
			put3(p, 3 + 3 * i, c / 100 << 8 | c % 100);
		}
		if (withLights) {
			p[18] = (byte) lights;
		}
		return p;
	}

	private static void put3(byte[] p, int at, int v) {
		p[at] = (byte) (v >> 16);
		p[at + 1] = (byte) (v >> 8);
		p[at + 2] = (byte) v;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] packet(String head, int... values) {
		byte[] h = ascii(head), p = Arrays.copyOf(h, h.length + values.length);
		for (int i = 0; i < values.length; i++) {
			p[h.length + i] = (byte) values[i];
		}
		return p;
	}
}
