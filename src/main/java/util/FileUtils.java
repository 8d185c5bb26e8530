/*
 * Reads and writes the app's local data as DataOutputStream records in the private files
 * directory: the own profile, the device list with each device's daily data, the activity history
 * and firmware files. JPEG images go under IMAGE_PATH. Each load reads fields in exactly the order
 * its save wrote them, so a format change must touch both methods together. Loaders fill shared
 * static objects (BaseActivity.myUserInfo, IdeaWakerApplication.vecMyDevice,
 * BlogActivity.vecBlog_his) instead of returning values, and savers write those same objects back.
 * The synchronized methods share the class lock, so their file access runs one at a time.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.core.AfData;
import com.core.AfData.AfActivityData;
import com.core.AfFriendInfo;
import com.core.AfProfileInfo;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import mainscreen.BlogActivity;

/**
 * 本地文件。数据文件放在应用私有目录，按 afId 区分用户；图片放在外部存储 IMAGE_PATH（裁剪程序要读写）。
 * afId 为空时不读不写；文件不存在时读取什么也不做。
 */
public class FileUtils {

	/** 图片目录，以 "/" 结尾 */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IdeaWalk/image/";

	/** 活动图片的内存缓存，IdeaWakerApplication.releaseBlogImg 清空 */
	public static final Hashtable<String, Bitmap> blogImgCache = new Hashtable<String, Bitmap>();

	/**
	 * One file for every user. Its name carries no afId, so saving after a new login overwrites
	 * the previous profile.
	 */
	private static final String FILE_PROFILE = "myprofile.dat";

	private static File dataFile(String name) {
		// IdeaWakerApplication.myApp must be set before any data file is used.
		return new File(IdeaWakerApplication.myApp.getFilesDir(), name);
	}

	private static boolean isEmpty(String afId) {
		// Null and "" both count as no user, and callers then neither read nor write.
		return afId == null || afId.length() < 1;
	}

	private static DataOutputStream openOut(File f) throws IOException {
		// Creates missing directories. FileOutputStream then truncates any existing file.
		f.getParentFile().mkdirs();
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
	}

	private static DataInputStream openIn(File f) throws IOException {
		return new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
	}

	/** 与 readUTF 对应，null 写为 "" */
	public static void writeMyUtf(DataOutputStream dos, String s) throws IOException {
		// writeUTF cannot take null, so null is written as "" and reads back as "". A string over
		// 65535 encoded bytes makes writeUTF throw UTFDataFormatException, which is an
		// IOException.
		dos.writeUTF(s == null ? "" : s);
	}

	// ---------------- 图片 ----------------

	public static void saveBitmap(Bitmap bmp, String fileName) {
		try {
			File f = new File(IMAGE_PATH + fileName);
			f.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(f);
			// Always compressed as JPEG at quality 90, whatever name is given.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Bitmap decode(String path) {
		// A missing file gives null without calling decodeFile. decodeFile itself also gives null
		// for data it cannot decode.
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	/** 下载到 IMAGE_PATH + afid + ".JPEG" 的头像 */
	public static Bitmap loadImageHead(String afid) {
		return decode(IMAGE_PATH + afid + ".JPEG");
	}

	public static Bitmap getImageFromAssetsFile(Context ctx, String path) {
		try {
			InputStream is = ctx.getAssets().open(path);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (IOException e) {
			// A missing asset or a read error gives null.
			return null;
		}
	}

	public static Bitmap loadBlogImg(String actionId) {
		// Hashtable throws on a null key, so actionId must be non-null.
		Bitmap bmp = blogImgCache.get(actionId);
		if (bmp == null) {
			bmp = decode(IMAGE_PATH + "blog_" + actionId + ".JPEG");
			// Only a decoded bitmap is cached, so a missing file is looked up on disk again on
			// every call.
			if (bmp != null) {
				blogImgCache.put(actionId, bmp);
			}
		}
		return bmp;
	}

	public static void saveBlogImg(Bitmap bmp, String actionId) {
		// The cache is updated before the disk write, so loadBlogImg returns the new bitmap even
		// if the write fails. A null bitmap makes Hashtable.put throw.
		blogImgCache.put(actionId, bmp);
		saveBitmap(bmp, "blog_" + actionId + ".JPEG");
	}

	// ---------------- 个人资料（不按 afId 区分，loadMyProfile 没有参数） ----------------

	public static synchronized void saveMyProfile(AfProfileInfo p) {
		try {
			// p.devInfo and p.planList must be non-null. The order of the writes below is the file
			// format that loadMyProfile reads back.
			DataOutputStream dos = openOut(dataFile(FILE_PROFILE));
			writeMyUtf(dos, p.afId);
			writeMyUtf(dos, p.name);
			dos.writeByte(p.sex);
			writeMyUtf(dos, p.birth);
			dos.writeInt(p.weight);
			dos.writeInt(p.height);
			writeMyUtf(dos, p.city);
			dos.writeInt(p.avg_steps);
			writeMyUtf(dos, p.email);
			writeMyUtf(dos, p.password);
			writeMyUtf(dos, p.fdsn);
			writeMyUtf(dos, p.gpsn);
			writeMyUtf(dos, p.attr1);
			writeMyUtf(dos, p.attr2);
			writeMyUtf(dos, p.head);
			dos.writeBoolean(p.is_bind_email);
			dos.writeBoolean(p.is_bind_wechat);
			dos.writeBoolean(p.is_bind_sina);
			dos.writeBoolean(p.is_bind_qq);
			AfFriendInfo.AfDeviceInfo d = p.devInfo;
			// Fifteen strings in a fixed order: seven names, then the seven matching sn values,
			// then extbt.
			String[] bts = { d.bt1, d.bt2, d.bt3, d.bt4, d.bt5, d.bt6, d.bt7, d.bt1sn, d.bt2sn, d.bt3sn, d.bt4sn, d.bt5sn,
					d.bt6sn, d.bt7sn, d.extbt };
			for (String s : bts) {
				writeMyUtf(dos, s);
			}
			dos.writeInt(d.num);
			// The plan count goes first so loadMyProfile knows how many triples follow. Two plans
			// give the int 2 followed by six strings.
			dos.writeInt(p.planList.size());
			for (AfFriendInfo.AfPlanInfo plan : p.planList) {
				writeMyUtf(dos, plan.plan_id);
				writeMyUtf(dos, plan.plan_time);
				writeMyUtf(dos, plan.plan_status);
			}
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 把保存的资料读入 BaseActivity.myUserInfo（保持同一对象） */
	public static synchronized void loadMyProfile() {
		File f = dataFile(FILE_PROFILE);
		// Without a file, myUserInfo keeps whatever it already holds.
		if (!f.exists()) {
			return;
		}
		// Fills the existing object in place, so every holder of BaseActivity.myUserInfo sees the
		// loaded values. It must be non-null.
		AfProfileInfo p = BaseActivity.myUserInfo;
		try {
			DataInputStream dis = openIn(f);
			p.afId = dis.readUTF();
			p.name = dis.readUTF();
			p.sex = dis.readByte();
			p.birth = dis.readUTF();
			p.weight = dis.readInt();
			p.height = dis.readInt();
			p.city = dis.readUTF();
			p.avg_steps = dis.readInt();
			p.email = dis.readUTF();
			p.password = dis.readUTF();
			p.fdsn = dis.readUTF();
			p.gpsn = dis.readUTF();
			p.attr1 = dis.readUTF();
			p.attr2 = dis.readUTF();
			p.head = dis.readUTF();
			p.is_bind_email = dis.readBoolean();
			p.is_bind_wechat = dis.readBoolean();
			p.is_bind_sina = dis.readBoolean();
			p.is_bind_qq = dis.readBoolean();
			AfFriendInfo.AfDeviceInfo d = p.devInfo;
			d.bt1 = dis.readUTF();
			d.bt2 = dis.readUTF();
			d.bt3 = dis.readUTF();
			d.bt4 = dis.readUTF();
			d.bt5 = dis.readUTF();
			d.bt6 = dis.readUTF();
			d.bt7 = dis.readUTF();
			d.bt1sn = dis.readUTF();
			d.bt2sn = dis.readUTF();
			d.bt3sn = dis.readUTF();
			d.bt4sn = dis.readUTF();
			d.bt5sn = dis.readUTF();
			d.bt6sn = dis.readUTF();
			d.bt7sn = dis.readUTF();
			d.extbt = dis.readUTF();
			d.num = dis.readInt();
			// Cleared before reading, so plans do not pile up across loads. A read that fails
			// after this point leaves the object partly updated.
			p.planList.clear();
			int n = dis.readInt();
			for (int i = 0; i < n; i++) {
				AfFriendInfo.AfPlanInfo plan = new AfFriendInfo.AfPlanInfo();
				plan.plan_id = dis.readUTF();
				plan.plan_time = dis.readUTF();
				plan.plan_status = dis.readUTF();
				p.planList.add(plan);
			}
			dis.close();
			// Skipped whenever any read throws, because the exception jumps past it.
			Share.CalGoal(p); // 三档目标跟随读入的资料
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------- 设备和每天的数据 ----------------

	/** 保存当前用户的设备列表（DeviceInfo.save 格式，前面是个数） */
	public static synchronized void saveMyDevices() {
		// The file name comes from myUserInfo.afId, whereas loadMyDevices takes afId as an
		// argument.
		String afId = BaseActivity.myUserInfo.afId;
		if (isEmpty(afId)) {
			return;
		}
		try {
			DataOutputStream dos = openOut(dataFile(afId + "_devices.dat"));
			// Taking an array first keeps the written count equal to the number of records
			// written.
			DeviceInfo[] arr = IdeaWakerApplication.vecMyDevice.toArray(new DeviceInfo[0]);
			dos.writeInt(arr.length);
			for (DeviceInfo d : arr) {
				// Each device writes its own record here. Its daily data goes to a separate file
				// through saveOneDevice_filedata.
				d.save(dos);
			}
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读入设备列表，并读入每个设备的每天数据 */
	public static synchronized void loadMyDevices(String afId) {
		// Cleared before the afId check, so an empty afId or a missing file leaves an empty list.
		IdeaWakerApplication.vecMyDevice.clear();
		if (isEmpty(afId)) {
			return;
		}
		File f = dataFile(afId + "_devices.dat");
		if (!f.exists()) {
			return;
		}
		try {
			DataInputStream dis = openIn(f);
			int n = dis.readInt();
			for (int i = 0; i < n; i++) {
				DeviceInfo d = new DeviceInfo();
				d.load(dis);
				IdeaWakerApplication.vecMyDevice.add(d);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also runs after a failed read, for whatever devices were added before the failure.
		for (int i = 0; i < IdeaWakerApplication.vecMyDevice.size(); i++) {
			loadOneDevice_filedata(IdeaWakerApplication.vecMyDevice.get(i), afId);
		}
	}

	private static String deviceFileName(DeviceInfo d, String afId) {
		// afId "1001" with address "C8:FD:19:00:00:01" gives "1001_C8FD19000001.dat".
		return afId + "_" + d.getAddress().replace(":", "") + ".dat";
	}

	private static void saveDayData(DeviceInfo d, String fileName) {
		try {
			DataOutputStream dos = openOut(dataFile(fileName));
			d.saveDayData(dos);
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void loadDayData(DeviceInfo d, String fileName) {
		File f = dataFile(fileName);
		// A missing file leaves the device's day data as it was.
		if (!f.exists()) {
			return;
		}
		try {
			DataInputStream dis = openIn(f);
			d.loadDayData(dis);
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void saveOneDevice_filedata(DeviceInfo d, String afId) {
		if (!isEmpty(afId)) {
			saveDayData(d, deviceFileName(d, afId));
		}
	}

	public static synchronized void loadOneDevice_filedata(DeviceInfo d, String afId) {
		if (!isEmpty(afId)) {
			loadDayData(d, deviceFileName(d, afId));
		}
	}

	public static synchronized void savePhoneDevice_filedata(DeviceInfo phone, String afId) {
		if (!isEmpty(afId)) {
			// The phone's own daily data has one fixed file per user, apart from the bound
			// devices' files.
			saveDayData(phone, afId + "_phone.dat");
		}
	}

	public static synchronized void loadPhone_filedata(DeviceInfo phone, String afId) {
		if (!isEmpty(afId)) {
			loadDayData(phone, afId + "_phone.dat");
		}
	}

	// ---------------- 活动历史 ----------------

	public static synchronized void loadBlogHis(String afId) {
		// The same rule as loadMyDevices: cleared first, so a missing user or file leaves the
		// history empty.
		BlogActivity.vecBlog_his.clear();
		if (isEmpty(afId)) {
			return;
		}
		File f = dataFile(afId + "_bloghis.dat");
		if (!f.exists()) {
			return;
		}
		try {
			DataInputStream dis = openIn(f);
			int n = dis.readInt();
			for (int i = 0; i < n; i++) {
				// AfActivityData is an inner class, so each record needs an enclosing AfData
				// instance.
				AfActivityData a = new AfData().new AfActivityData();
				a.load(dis);
				BlogActivity.vecBlog_his.add(a);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void saveBlogHis(String afId) {
		if (isEmpty(afId)) {
			return;
		}
		try {
			DataOutputStream dos = openOut(dataFile(afId + "_bloghis.dat"));
			// Taking an array first keeps the written count equal to the number of records
			// written.
			AfActivityData[] arr = BlogActivity.vecBlog_his.toArray(new AfActivityData[0]);
			dos.writeInt(arr.length);
			for (AfActivityData a : arr) {
				a.save(dos);
			}
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 加入历史，同一 action_id 的旧记录被替换 */
	public static synchronized void addBlogHis(AfActivityData a) {
		// Changes memory only, and saveBlogHis writes the result. With ids "a" and "b" held,
		// adding "b" replaces index 1 and adding "c" appends. A record whose action_id is null
		// never matches, so it is always appended.
		for (int i = 0; i < BlogActivity.vecBlog_his.size(); i++) {
			String id = BlogActivity.vecBlog_his.get(i).action_id;
			if (id != null && id.equals(a.action_id)) {
				BlogActivity.vecBlog_his.set(i, a);
				return;
			}
		}
		BlogActivity.vecBlog_his.add(a);
	}

	public static synchronized AfActivityData getBlogHis(String actionId) {
		for (AfActivityData a : BlogActivity.vecBlog_his) {
			// Returns the first match. A null actionId never matches and gives null.
			if (a.action_id != null && a.action_id.equals(actionId)) {
				return a;
			}
		}
		return null;
	}

	// ---------------- 固件升级文件 ----------------

	public static synchronized void saveUpdate_File(String name, byte[] data) {
		try {
			DataOutputStream dos = openOut(dataFile(name));
			// Raw bytes with no length prefix. loadUpdate_File takes the size from the file's
			// length.
			dos.write(data);
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有时为 null */
	public static synchronized byte[] loadUpdate_File(String name) {
		File f = dataFile(name);
		if (!f.exists()) {
			return null;
		}
		try {
			// The whole file is read into memory, sized by its length cast to int.
			byte[] data = new byte[(int) f.length()];
			DataInputStream dis = openIn(f);
			dis.readFully(data);
			dis.close();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			// A read error gives null, the same as a missing file.
			return null;
		}
	}
}
