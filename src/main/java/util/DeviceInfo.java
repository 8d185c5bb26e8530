/*
 * Holds the app-side state of one BLE device and drives its command protocol. Profile values
 * (weight, height, gender, birthday), the device clock, serial and firmware strings and a vector
 * of DayData records that addOneDayData keeps in date order all live in this object. save/load and
 * saveDayData/loadDayData write these to data streams and read them back in a fixed field order.
 * Every req* method builds a 20-byte command that starts with an ASCII name and writes it to the
 * single characteristic found by getCharacteristic, but only after setNotifyStateStart has set
 * m_isNotifyStarted. Several setters and every recvWite* method store a value and then call
 * FileUtils.saveMyDevices, and setUserStatus decides whether a connection goes on to
 * reqAllAfterConnect, goes on to a user-name write or check, or ends with the device removed.
 */
package util;

import com.core.AfProfileInfo;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.landatia.sdk.ble.BleGattCharacteristic;
import com.landatia.sdk.ble.BleGattService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;
import java.util.Vector;

import mainscreen.IdeaWalk_Log;
import mainscreen.MainTodayActivity;

public class DeviceInfo {
    public static final int CONNECT_DISCONNECTED = 0;
    public static final int CONNECT_CONNECTING = 1;
    public static final int CONNECT_CONNECTED = 2;
    private String m_name;
    private String m_address;
    private int connectType;//0:Disconnected；1：Connecting；2Connected；
    /**
     * Set only by setNotifyStateStart and cleared by setDisconnect. Every req* method returns
     * without writing while it is false, so no command goes out before notifications were
     * requested.
     */
    private boolean m_isNotifyStarted;

    public boolean isNeedToDownload = false;
    /**
     * addOneDayData keeps this vector in ascending date order by inserting each record at its
     * sorted place, while addOneDayData_addToday only appends. getVecDataFiles hands out this same
     * vector, not a copy.
     */
    private Vector<DayData> vecDataFileName = new Vector<DayData>();
    /**
     * save writes this first and load reads it back. load stores whatever version it finds and
     * then reads the rest in one fixed layout.
     */
    private int file_Ver = FILEVER_1_0;
    private static final int FILEVER_1_0 = 0;

    private BleGattCharacteristic mCharacteristic;
    /**
     * getCharacteristic parses both UUID strings to find the service and then the characteristic
     * that every command is written to.
     */
    private String characteristicID = "0000ffb2-0000-1000-8000-00805f9b34fb";
    private String service = "0000ffb0-0000-1000-8000-00805f9b34fb";

    public boolean isDownLoadedData = false;
    public boolean isUploaded;

    private int battery;
    private int m_weight;
    private int m_height;
    /**
     * Set true by setCurrentTime and by a matching isTimeCorrect, cleared only by
     * resetAfterUpdate, and persisted by save.
     */
    private boolean m_isSameTime;
    private boolean m_isWrited_Height;
    private boolean m_isWrited_Weight;

    private int m_birthday_yy;
    private int m_birthday_mm;
    private int m_birthday_dd;
    /**
     * Pending values from the reqWrite* methods (tmpGender, tmpWeight and tmpHeight work the same
     * way). The matching recvWite* method copies them into the held m_ fields.
     */
    private int tmp_birthday_yy;
    private int tmp_birthday_mm;
    private int tmp_birthday_dd;
    private int m_gender;
    private byte tmpGender;

    public boolean isAutoStepCal;
    private byte m_userStatus;

    private String m_sn = "";
    private String m_fwVersion = "";
    /**
     * Only stored and returned through setUpdateFileAB and getUpdateFileAB; save does not persist
     * it.
     */
    private byte m_APPAB;

    /**
     * _name must not be null, since equals is called on it. A device named "00" gets the serial
     * "00" at once, so isNeedToReqSN is false for it and reqAllAfterConnect never asks it for a
     * serial.
     */
    public DeviceInfo(String _name, String _address) {
        m_name = _name;
        m_address = _address;

        if (_name.equals("00")) {
            m_sn = "00";
        }
    }

    /**
     * Leaves m_name and m_address null; for an instance made this way only load fills them.
     */
    public DeviceInfo() {

    }

    public String getAddress() {
        return m_address;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Returns false for an invalid record or for one too far before the oldest stored record. A
     * record for a day already held is merged through changeSameDay, and that call's result is
     * returned. Any other record is placed so the vector stays sorted by year, month and day:
     * before the first record, after the last one, or between the first neighbouring pair that
     * brackets it.
     */
    public boolean addOneDayData(DayData _day) {
        if (_day.isInVailed()) {
            return false;
        }
        DayData _dataC = null;
        // The scan runs from the end down to index 0. When no matching day is found, _dataC is
        // left at the first (oldest) record, or null if the vector is empty, and the checks below
        // rely on that.
        for (int i = vecDataFileName.size() - 1; i >= 0; i--) {
            _dataC = vecDataFileName.get(i);
            if (_dataC.isSameDay(_day)) {
                return _dataC.changeSameDay(_day);
            }
        }
        // Empty vector: the record becomes the only entry, with no age check.
        if (_dataC == null) {
            vecDataFileName.add(_day);
            return true;
        }
        if (_dataC != null) {
            // Rejects records about six months or more before the oldest stored one. If the oldest
            // is in month 8, a day in month 2 of the same year gives 8 - 2 = 6 and is dropped,
            // while month 3 gives 5 and is kept. If the oldest is in month 2, a day in month 7 of
            // the year before gives 2 - 7 = -5 > -6 and is dropped, while month 8 gives -6 and is
            // kept. Days in a later year than the oldest never match.
            if (_dataC.getYear() - _day.getYear() >= 2 || (_dataC.getYear() - _day.getYear() == 1 && _dataC.mm - _day.mm > -6) || (_dataC.getYear() - _day.getYear() == 0 && _dataC.mm - _day.mm >= 6)) {
                return false;
            }
        }

        if (_dataC != null) {
            // Older than the first record: the record goes to the front.
            if (_day.getYear() < _dataC.getYear() || (_day.getYear() == _dataC.getYear() && _day.mm < _dataC.mm) || (_day.getYear() == _dataC.getYear() && _day.mm == _dataC.mm && _day.dd < _dataC.dd)) {
                vecDataFileName.insertElementAt(_day, 0);
                return true;
            } else {
                // Not older than the first record, so it is compared with the last one and
                // appended if it is newer.
                DayData _dataC1 = vecDataFileName.get(vecDataFileName.size() - 1);
                if (_day.getYear() > _dataC1.getYear() || (_day.getYear() == _dataC1.getYear() && _day.mm > _dataC1.mm) || (_day.getYear() == _dataC1.getYear() && _day.mm == _dataC1.mm && _day.dd > _dataC1.dd)) {
                    vecDataFileName.add(_day);
                    return true;
                }
            }
        }

        // Otherwise the record falls inside the stored range. The loop finds the first i where the
        // record is strictly after element i and strictly before element i + 1, then inserts it at
        // i + 1.
        if (vecDataFileName.size() >= 2) {
            for (int i = 0; i < vecDataFileName.size() - 1; i++) {
                DayData _dataC1 = vecDataFileName.get(i);
                DayData _nextDay = vecDataFileName.get(i + 1);
                if ((_day.getYear() > _dataC1.getYear() || (_day.getYear() == _dataC1.getYear() && _day.mm > _dataC1.mm) || (_day.getYear() == _dataC1.getYear() && _day.mm == _dataC1.mm && _day.dd > _dataC1.dd))
                        && (_day.getYear() < _nextDay.getYear() || (_day.getYear() == _nextDay.getYear() && _day.mm < _nextDay.mm) || (_day.getYear() == _nextDay.getYear() && _day.mm == _nextDay.mm && _day.dd < _nextDay.dd))) {
                    vecDataFileName.insertElementAt(_day, i + 1);
                    return true;
                }
            }
        }

        // Reached only when no neighbouring pair brackets the record, in which case it is appended
        // at the end.
        vecDataFileName.add(_day);
        return true;
    }

    /**
     * If a record for the same day exists, this calls _day.copyData with that old record, replaces
     * the old record with _day and returns false; a new day returns true. In both cases _day goes
     * to the end of the vector rather than to a sorted place, so the order holds only if _day is
     * no older than the stored records. Unlike addOneDayData, there is no validity or age check.
     */
    public boolean addOneDayData_addToday(DayData _day) {
        for (int i = 0; i < vecDataFileName.size(); i++) {
            DayData _dataC = vecDataFileName.get(i);
            if (_dataC.isSameDay(_day)) {
                _day.copyData(_dataC);
                vecDataFileName.remove(_dataC);
                vecDataFileName.add(_day);
                return false;
            }
        }

        vecDataFileName.add(_day);
        return true;
    }

    /**
     * True when any of the six profile values is below 1, meaning it was never read or was
     * cleared.
     */
    public boolean isNeedToReqProfile() {
        return m_weight < 1 || m_height < 1 || m_gender < 1 || m_birthday_yy < 1 || m_birthday_mm < 1 || m_birthday_dd < 1;
    }

    public boolean isNeedToReqSN() {
        return m_sn == null || m_sn.length() < 1;
    }

    public boolean isNeedToReqFWVERSION() {
        return m_fwVersion == null || m_fwVersion.length() < 1;
    }

    /**
     * Zero in these fields means the value was never read or was cleared by resetAfterUpdate.
     */
    public boolean isNeedToReqWeight() {
        return m_weight == 0;
    }

    public boolean isNeedToReqHeight() {
        return m_height == 0;
    }

    public boolean isNeedToReqGender() {
        return m_gender == 0;
    }

    /**
     * battery is not part of save or load, so 0 here means no reading was stored since the
     * instance was created.
     */
    public boolean isNeedToReqBattery() {
        return battery == 0;
    }

    /**
     * Clears the values that reqAllAfterConnect reads back, so its next run asks the device for
     * birthday, gender, weight and height again. It also clears m_isSameTime. The serial number
     * and battery are kept, and nothing is saved here.
     */
    public void resetAfterUpdate() {
        m_fwVersion = "";
        m_isSameTime = false;
        m_birthday_yy = 0;
        m_birthday_mm = 0;
        m_birthday_dd = 0;
        m_gender = 0;
        m_weight = 0;
        m_height = 0;
    }

    /**
     * Needs BaseActivity.myUserInfo to be set. It sends nothing unless setNotifyStateStart has
     * run, because otherwise each req* call returns at once. Reads go out only for values still
     * missing, except time and firmware version, which are always requested. After that, each
     * profile value that differs from the app's profile is written, and last the today data and
     * the file list are requested.
     */
    public void reqAllAfterConnect() {
        if (isNeedToReqBattery()) {
            reqBatteryData();
        }
        reqTime();

        if (isNeedToReqSN()) {
            reqSN();
        }

        reqFWVERSION();

        if (isNeedReqBirthday()) {
            reqBirthday();
        }

        if (isNeedToReqGender()) {
            reqGender();
        }

        if (isNeedToReqWeight()) {
            reqWeight();
        }

        if (isNeedToReqHeight()) {
            reqHeight();
        }

        AfProfileInfo _uifo = BaseActivity.myUserInfo;
        // These comparisons use the values held right now. On a first connection those values are
        // still 0, so the writes go out together with the reads above. Each write stores its value
        // in a tmp field, and only the matching recvWite* call updates the held one.
        if (_uifo.getYear() != m_birthday_yy || _uifo.getMonth() != m_birthday_mm || _uifo.getDay() != m_birthday_dd) {
            reqWriteBirthday(_uifo.getYear(), _uifo.getMonth(), _uifo.getDay());
        }
        if (_uifo.height != m_height) {
            reqWriteHeight(_uifo.height);
        }
        if (_uifo.weight != m_weight) {
            reqWriteWeight(_uifo.weight);
        }
        // Like the others, gender is written wherever the held code differs, also while it is still
        // 0 (not read yet). App sex 1 is sent as 0x46 and sex 0 as 0x4D, the codes getGender
        // shows as female and male.
        if ((_uifo.sex == 1 && (byte) m_gender != 0x46) || (_uifo.sex == 0 && (byte) m_gender != 0x4D)) {
            reqWriteGender(_uifo.sex == 1 ? (byte) 0x46 : (byte) 0x4D);
        }

        reqTodayData();
        reqFileList();
    }

    public Vector<DayData> getVecDataFiles() {
        return vecDataFileName;
    }

    /**
     * Writes the record count, then each DayData through its own save, and loadDayData must read
     * the same layout. An IOException is only printed, which leaves the stream partly written.
     */
    public void saveDayData(DataOutputStream dos) {
        try {
            dos.writeInt(vecDataFileName.size());
            for (int i = 0; i < vecDataFileName.size(); i++) {
                DayData _day = vecDataFileName.get(i);
                _day.save(dos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the held records first, so a failed read leaves only what was loaded before the
     * error. Kept records pass through addOneDayData, so invalid ones and ones too far before the
     * oldest record so far are dropped, and the order is rebuilt.
     */
    public void loadDayData(DataInputStream dis) {
        try {
            vecDataFileName.clear();
            int _size = dis.readInt();
            int _si = 0;
            int _ei = _size;
            // Every record is read from the stream, but only the newest 300 are kept. With 350
            // saved, _si is 50 and the first 50 (the oldest) are skipped.
            if (_size > 300) {
                _si = _size - 300;
            }
            for (int i = 0; i < _ei; i++) {
                DayData _day = new DayData();
                _day.load(dis);
                if (i >= _si)
                    addOneDayData(_day);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isNeedReqBirthday() {
        return m_birthday_yy == 0 || m_birthday_mm == 0 || m_birthday_dd == 0;
    }

    /**
     * The field order here and in load must match exactly, so a new field has to be added at the
     * same place in both. userName, m_fwVersion and m_sn go through writeUTF, which throws on
     * null. Battery, the device clock and m_APPAB are not stored.
     */
    public void save(DataOutputStream dos) {
        try {
            dos.writeInt(file_Ver);
            dos.writeUTF(m_name);
            dos.writeUTF(m_address);
            dos.writeUTF(userName);
            dos.writeInt(m_weight);
            dos.writeInt(m_height);
            dos.writeInt(m_gender);
            dos.writeInt(m_birthday_yy);
            dos.writeInt(m_birthday_mm);
            dos.writeInt(m_birthday_dd);
            dos.writeUTF(m_fwVersion);
            dos.writeUTF(m_sn);
            dos.writeBoolean(m_isSameTime);
            dos.writeBoolean(m_isWrited_Height);
            dos.writeBoolean(m_isWrited_Weight);
            dos.writeBoolean(isDownLoadedData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the fields in the order save wrote them. On an IOException, the fields read so
     * far keep their new values and the rest keep their old ones. file_Ver is stored, but no other
     * layout is chosen from it.
     */
    public void load(DataInputStream dis) {
        try {
            file_Ver = dis.readInt();
            m_name = dis.readUTF();
            m_address = dis.readUTF();
            userName = dis.readUTF();
            m_weight = dis.readInt();
            m_height = dis.readInt();
            m_gender = dis.readInt();
            m_birthday_yy = dis.readInt();
            m_birthday_mm = dis.readInt();
            m_birthday_dd = dis.readInt();
            m_fwVersion = dis.readUTF();
            m_sn = dis.readUTF();
            m_isSameTime = dis.readBoolean();
            m_isWrited_Height = dis.readBoolean();
            m_isWrited_Weight = dis.readBoolean();
            isDownLoadedData = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each profile setter calls FileUtils.saveMyDevices right away, so calling several of them in
     * a row saves several times.
     */
    public void setGender(int _gender) {
        m_gender = _gender;
        FileUtils.saveMyDevices();
    }

    public void setWeight(int _weight) {
        m_weight = _weight;
        FileUtils.saveMyDevices();
    }

    public void setHeight(int _height) {
        m_height = _height;
        FileUtils.saveMyDevices();
    }

    public void setBirthday(int yy, int mm, int dd) {
        m_birthday_yy = yy;
        m_birthday_mm = mm;
        m_birthday_dd = dd;
        FileUtils.saveMyDevices();
    }

    /**
     * Shows the raw held numbers with year, month and day markers; an unread birthday shows as
     * zeros.
     */
    public String getBirthday() {
        return m_birthday_yy + "年" + m_birthday_mm + "月" + m_birthday_dd + "日";
    }

    public String getWeight() {
        return m_weight + "KG";
    }

    public String getHeight() {
        return m_height + "CM";
    }

    /**
     * Only the low byte of m_gender is compared. Any value other than 0x4D, including 0 when
     * unread, shows as the female text.
     */
    public String getGender() {
        return (byte) m_gender == 0x4D ? "男" : "女";// 0x 46 代表女； 0x 4D 代表男；
    }

    /**
     * Stores the clock the device reports. yy is a two-digit year, compared in isTimeCorrect with
     * the phone's year minus 2000, and w is the weekday index 0 to 6 that getTime uses. If the
     * held clock is outside the isTimeCorrect tolerance, the phone's current time is written back
     * through reqSetTime.
     */
    public void setTime(int y, int m, int d, int h, int mm, int s, int w) {
        yy = y;
        this.mm = m;
        dd = d;
        hh = h;
        mmm = mm;
        ss = s;
        ww = w;
        if (!isTimeCorrect()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(MainTodayActivity.getUtcTimeCurrent());
            IdeaWalk_Log.println("isTimeCorrect()=false" + yy + "_" + m + "_" + dd + "_" + hh + "_" + mmm + "_" + ss + "||" + cal.getTime());
            reqSetTime(cal);
        } else {
            IdeaWalk_Log.println("isTimeCorrect()=true" + yy + "_" + m + "_" + dd + "_" + hh + "_" + mmm + "_" + ss);
        }
    }

    /**
     * Checks only the held clock and does not read the device. While yy is still 0, isTimeCorrect
     * is false and the phone time is sent.
     */
    public void setTimeIfNeeded() {
        if (!isTimeCorrect()) {
            IdeaWalk_Log.println("isTimeCorrect()=false" + yy + "_" + mm + dd + "_" + hh + "_" + mmm + "_" + ss);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(MainTodayActivity.getUtcTimeCurrent());
            reqSetTime(cal);
        }
    }

    /**
     * Returns an empty string while the date is all zero. ww must lie in 0 to 6 with Sunday first,
     * or the strWeek lookup throws.
     */
    public String getTime() {
        return (yy == 0 && mm == 0 && dd == 0) ? "" :
                yy + "年" + mm + "月" + dd + "日 " + hh + ":" + mmm + ":" + ss + " 星期" + strWeek[ww];
    }

    /**
     * Unlike setFWVERSION, this does not call FileUtils.saveMyDevices.
     */
    public void setSN(String _v) {
        m_sn = _v;
    }

    public void setFWVERSION(String _v) {
        m_fwVersion = _v;
        FileUtils.saveMyDevices();
    }

    public void setUpdateFileAB(byte _v) {
        m_APPAB = _v;
    }

    public byte getUpdateFileAB() {
        return m_APPAB;
    }

    public String getFWVERSION() {
        return m_fwVersion.trim();
    }

    /**
     * Trims, then drops one leading upper-case V, so " V1.2 " gives "1.2"; a lower-case v stays.
     */
    public String getFWVERSION_NotStartWithV() {
        String _str = m_fwVersion.trim();
        if (_str.startsWith("V"))
            _str = _str.substring(1);
        return _str;
    }

    /**
     * Drops a leading "SN" only when more follows: "SN1234" gives "1234", while "SN" alone is
     * returned unchanged.
     */
    public String getSN() {
        String _sn = m_sn;
        if (m_sn.startsWith("SN") && m_sn.length() > 2)
            _sn = m_sn.substring(2);
        return _sn;
    }

    public void setBattery(int _v) {
        battery = _v;
    }

    /**
     * With no reading yet this shows 0%.
     */
    public String getBattery() {
        return battery + "%";
    }

    /**
     * 发送数据
     */
    final int CMDLENGTH = 20;

    /**************************************************/
    public void reqTodayData() {
        // Every command below has one layout: a zeroed buffer of CMDLENGTH (20) bytes, the ASCII
        // command name from index 0, any argument bytes right after it, and the rest left 0. The
        // number passed with each write is a distinct code per command. Without the
        // characteristic, or before notifications are on, the call is dropped silently and the
        // caller is not told.
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RSTEPCAL";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 3, data20);
    }

    public void reqAutoStepCalData() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "WAUTOSTEPCAL";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        // The single argument byte 1 sits right after the 12-byte name, at index 12.
        data20[data.length] = 1;
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 14, data20);
    }

    public void reqAchment() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RACHMENT";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        // Sends the held device date, not the phone date, as three bytes at indexes 8 to 10; all
        // three are 0 if the clock was never read.
        data20[data.length] = (byte) yy;
        data20[data.length + 1] = (byte) mm;
        data20[data.length + 2] = (byte) dd;
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 9, data20);
    }

    public void reqFileList() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RFILEN";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 6, data20);
    }

    public void reqFileData(byte[] _fileNameData) {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RFILE";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        // _fileNameData goes right after the 5-byte name, so it may be at most 15 bytes long; a
        // longer array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < _fileNameData.length; i++) {
            data20[data.length + i] = _fileNameData[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 7, data20);
    }

    public void reqSN() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RSN";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 1, data20);
    }

    public void reqFReset() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "FRESET";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 33, data20);
    }

    public void reqFWVERSION() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RFWVERSION";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 15, data20);
    }

    public void reqUFWSELECT() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "UFWSELECT";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 26, data20);
    }

    public void reqEXIT_UPDATE() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "EXIT UPDATE";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 29, data20);
    }

    public void reqUUPDATE_START() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "UUPDATE START";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 27, data20);
    }

    public void reqUUPDATE_VERIFY() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "VERIFY";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 30, data20);
    }

    public void reqUUPDATE_RESTART() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RESTART";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 31, data20);
    }

    public void reqUUPDATE_SendFile(byte[] sendData20) {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        // Sends the caller's buffer as it is, with no command name added, so the caller builds the
        // whole packet. The buffer is neither padded nor checked against CMDLENGTH.
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 28, sendData20);
    }

    /**************************************************/
    public void reqTime() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RTIME";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 2, data20);
    }

    public void setCurrentTime() {
        // Applies the time last sent by reqSetTime to the held clock. The bytes become ints
        // through sign extension, which changes nothing while every value stays below 128. setTime
        // checks them against the phone again, so a currentTime more than two minutes behind, or
        // still all zero, triggers another reqSetTime.
        setTime(currentTime[0], currentTime[1], currentTime[2], currentTime[3], currentTime[4], currentTime[5], currentTime[6]);
        m_isSameTime = true;
        FileUtils.saveMyDevices();
    }

    private static final String[] strWeek = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Last time sent by reqSetTime, in the same seven-byte order as the WTIME arguments;
     * setCurrentTime reads it.
     */
    byte[] currentTime = new byte[7];
    private int ww;
    private int mmm;
    private int ss;
    private int hh;
    private int dd;
    private int mm;
    private int yy;

    /**
     * True only when the held device clock has the phone's two-digit year, month, day and hour,
     * and its minute is within 2 of the phone's. Device 14:05 against phone 14:07 passes, 14:05
     * against 14:08 fails, and 13:59 against 14:00 fails because the hours differ. A held yy of 0
     * means unread and always fails. A pass also sets m_isSameTime, but a fail does not clear it.
     */
    public boolean isTimeCorrect() {
        boolean _r = false;
        if (yy != 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(MainTodayActivity.getUtcTimeCurrent());
            if (yy == c.get(Calendar.YEAR) - 2000 && mm == c.get(Calendar.MONTH) + 1 && dd == c.get(Calendar.DAY_OF_MONTH)
                    && (hh == (byte) c.get(Calendar.HOUR_OF_DAY))
                    && Math.abs(mmm - c.get(Calendar.MINUTE)) <= 2) {
                _r = true;
                m_isSameTime = true;
            }
        }
        return _r;
    }

    public void reqSetTime(Calendar c) {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "WTIME";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        // Arguments start at index 5, after the name, and are also copied into currentTime: year
        // minus 2000, month 1 to 12, day, hour, minute, second, and weekday with Sunday as 0. A
        // Tuesday at 14:07:30 gives hour 14, minute 7, second 30 and weekday 3 - 1 = 2. The buffer
        // uses indexes 0 to 11.
        int i = data.length, _y = c.get(Calendar.YEAR) - 2000;
        dataCmd[i++] = currentTime[0] = (byte) _y;
        dataCmd[i++] = currentTime[1] = (byte) (c.get(Calendar.MONTH) + 1);
        dataCmd[i++] = currentTime[2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        dataCmd[i++] = currentTime[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        dataCmd[i++] = currentTime[4] = (byte) c.get(Calendar.MINUTE);
        dataCmd[i++] = currentTime[5] = (byte) c.get(Calendar.SECOND);
        dataCmd[i++] = currentTime[6] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 8, dataCmd);
        IdeaWalk_Log.println("setTime " + dataCmd[data.length] + "_" + dataCmd[data.length + 1] + "_" + dataCmd[data.length + 2] + "_" + dataCmd[data.length + 3] + "_" + dataCmd[data.length + 4] + "_" + dataCmd[data.length + 5]);
    }

    /**************************************************/
    private int tmpWeight;

    /**
     * Commits the weight stored by the last reqWriteWeight. Until this runs, m_weight still
     * differs from the profile, so reqAllAfterConnect sends the write again. If no write was
     * requested, tmpWeight is 0 and the weight becomes 0.
     */
    public void recvWiteWeight() {
        setWeight(tmpWeight);
    }

    public void reqWriteWeight(int _weight) {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        tmpWeight = _weight;
        String val = "WWEIGHT";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        int i = data.length;
        // Only the low 8 bits go out, so 70 is sent as 70 while 300 becomes 44. tmpWeight keeps
        // the full int, so after recvWiteWeight the held value can differ from what the device
        // received.
        dataCmd[i++] = (byte) _weight;
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 21, dataCmd);
    }

    /**************************************************/
    private int tmpHeight;

    /**
     * Same pattern as weight: commits tmpHeight from the last reqWriteHeight, or 0 if none was
     * sent.
     */
    public void recvWiteHeight() {
        setHeight(tmpHeight);
    }

    public void reqWriteHeight(int _height) {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        tmpHeight = _height;
        String val = "WHEIGHT";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        int i = data.length;
        // One byte again: values up to 255 fit as an unsigned byte, and anything larger wraps.
        dataCmd[i++] = (byte) _height;
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 22, dataCmd);
    }

    /**************************************************/
    public void recvWiteGender() {
        // tmpGender is a byte widened with its sign, so codes such as 0x46 and 0x4D reach m_gender
        // unchanged.
        setGender(tmpGender);
    }

    public void reqWriteGender(byte _gender) {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        tmpGender = _gender;
        String val = "WGENDER";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        int i = data.length;
        // The gender code sits right after the 7-byte name, at index 7, exactly as the caller
        // passed it.
        dataCmd[i++] = _gender;
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 23, dataCmd);
    }

    /**************************************************/
    public void recvWiteBirthday() {
        // Commits all three pending birthday parts together.
        setBirthday(tmp_birthday_yy, tmp_birthday_mm, tmp_birthday_dd);
    }

    public void reqWriteBirthday(int _birthday_yy, int _birthday_mm, int _birthday_dd) {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        tmp_birthday_yy = _birthday_yy;
        tmp_birthday_mm = _birthday_mm;
        tmp_birthday_dd = _birthday_dd;

        String val = "WBIRTHDAY";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        int i = data.length;
        // The year is split into century and remainder, so 1990 goes out as 19 then 90. Month and
        // day follow, filling indexes 9 to 12 after the 9-byte name.
        dataCmd[i++] = (byte) (tmp_birthday_yy / 100);
        dataCmd[i++] = (byte) (tmp_birthday_yy % 100);
        dataCmd[i++] = (byte) _birthday_mm;
        dataCmd[i++] = (byte) _birthday_dd;
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 24, dataCmd);
    }

    /**
     * Static, so shared by every instance; setConnected stores the wall-clock time of the latest
     * connection here.
     */
    public static long debuglaiyuanfa_timeS;

    /**************************************************/
    public void setBindName(String _name) {
        userName = _name;
    }

    public String getBindName() {
        return userName;
    }

    /**
     * Status 0: a device that MainTodayActivity.isInServer reports gets its address written as the
     * user name; otherwise the full sync runs. Any other status: a device the server knows runs
     * the full sync. Otherwise a held user name is sent for checking, and with no name the device
     * is removed, saved, reported as failed, disconnected and shown as disconnected. Name writes
     * and checks send only their first half here, and the _L half must follow separately.
     */
    public void setUserStatus(byte bind) {
        m_userStatus = bind;
        if (m_userStatus == 0) {
            if (MainTodayActivity.isInServer(m_address)) {
                userName = m_address;

                reqSetUserName_H(userName);

                FileUtils.saveMyDevices();
            } else
                reqAllAfterConnect();
        } else {
            if (MainTodayActivity.isInServer(m_address)) {
                reqAllAfterConnect();
            } else if (userName != null && userName.length() > 0)
                reqVerificationUserName_H(userName);
            else {
                IdeaWakerApplication.removeDevice(m_address);
                FileUtils.saveMyDevices();
                MyActivityManager.getScreenManager().verificationDeviceUserNameFailed();
                IdeaWakerApplication.getIBle().disconnect(m_address);
                MyActivityManager.getScreenManager().changeConnectState(DeviceInfo.CONNECT_DISCONNECTED);
            }
        }
    }

    public void reqUserStatus() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RUSRSTATUS";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 32, dataCmd);
    }

    private String userName = "";
    /**
     * Starts all zero, so an _L call with no _H call before it sends 16 zero bytes. Each _L call
     * sends whichever name the last _H call, check or write, put here.
     */
    byte[] userNameByte = new byte[32];

    /**
     * The name's bytes are copied into a zeroed 32-byte userNameByte, cut off past 32. This call sends
     * bytes 0 to 15 and reqVerificationUserName_L sends 16 to 31, so _L must follow _H.
     */
    public void reqVerificationUserName_H(String _userName) {
        if (mCharacteristic == null || !m_isNotifyStarted || _userName == null || _userName.length() <= 0)
            return;
        userName = _userName;
        byte[] _userNameByte = userName.getBytes();
        userNameByte = new byte[32];
        int i = 0;
        for (i = 0; i < _userNameByte.length && i < userNameByte.length; i++) {
            userNameByte[i] = _userNameByte[i];
        }

        String val = "RUHV";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        // The 4-byte name plus 16 name bytes fill the 20-byte command exactly. The name bytes come
        // from the platform default charset, so a multi-byte character can be split between the
        // halves or cut at byte 32.
        for (i = 0; i < 16; i++) {
            dataCmd[data.length + i] = userNameByte[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 19, dataCmd);
    }

    public void reqVerificationUserName_L() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RULV";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        int i;
        for (i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        // Sends bytes 16 to 31, so for a name of 16 bytes or less this half is all zero.
        for (i = 0; i < 16; i++) {
            dataCmd[data.length + i] = userNameByte[i + 16];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 20, dataCmd);
    }

    /**
     * Same layout as reqVerificationUserName_H under the WURH name, and it also replaces userName
     * and userNameByte; reqSetUserName_L sends the second half.
     */
    public void reqSetUserName_H(String _userName) {
        if (mCharacteristic == null || !m_isNotifyStarted || _userName == null || _userName.length() <= 0)
            return;
        userName = _userName;
        byte[] _userNameByte = userName.getBytes();
        userNameByte = new byte[32];
        int i = 0;
        for (i = 0; i < _userNameByte.length && i < userNameByte.length; i++) {
            userNameByte[i] = _userNameByte[i];
        }

        String val = "WURH";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        for (i = 0; i < 16; i++) {
            dataCmd[data.length + i] = userNameByte[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 16, dataCmd);
    }

    public void reqSetUserName_L() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "WURL";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        int i;
        for (i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        for (i = 0; i < 16; i++) {
            dataCmd[data.length + i] = userNameByte[i + 16];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 17, dataCmd);
    }

    /**
     * Clears the name only on the device; userName and userNameByte here stay as they are.
     */
    public void reqClearUserName() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "WCLEARUSR";
        byte[] data = val.getBytes();
        byte[] dataCmd = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            dataCmd[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 18, dataCmd);
    }

    /**************************************************/

    public void reqBatteryData() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RBATTERY";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 5, data20);
    }

    /**************************************************/
    public void reqGoalData() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RGOAL";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 4, data20);
    }

    public void reqWeight() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RWEIGHT";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 11, data20);
    }

    public void reqHeight() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RHEIGHT";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 12, data20);
    }

    public void reqGender() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RGENDER";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 13, data20);
    }

    public void reqBirthday() {
        if (mCharacteristic == null || !m_isNotifyStarted)
            return;
        String val = "RBIRTHDAY";
        byte[] data = val.getBytes();
        byte[] data20 = new byte[CMDLENGTH];
        for (int i = 0; i < data.length; i++) {
            data20[i] = data[i];
        }
        IdeaWakerApplication.getIBle().requestWriteCharacteristic(m_address, mCharacteristic, "", 10, data20);
    }

    /**
     * Looks the characteristic up once and caches it. Any exception in the lookup is printed and
     * leads to setDisconnect, and the method then returns null, so callers must handle null.
     */
    public BleGattCharacteristic getCharacteristic() {
        if (mCharacteristic == null) {
            try {
                BleGattService _bleS = IdeaWakerApplication.getIBle().getService(
                        m_address, UUID.fromString(service));
                UUID _uid = UUID.fromString(characteristicID);

                mCharacteristic = _bleS.getCharacteristic(_uid);
            } catch (Exception e) {
                e.printStackTrace();
                setDisconnect();
            }
        }

        return mCharacteristic;
    }

    public boolean isDisConnected() {
        // Each of these three queries first checks the BLE layer. A device still marked connecting
        // or connected whose address the layer no longer lists is switched to disconnected through
        // setDisconnect, with its save and screen update, so a plain state query can change state.
        if (connectType != CONNECT_DISCONNECTED && !IdeaWakerApplication.getIBle().isContainsAddress(m_address)) {
            setDisconnect();
        }
        return connectType == CONNECT_DISCONNECTED;
    }

    public boolean isConnected() {
        if (connectType != CONNECT_DISCONNECTED && !IdeaWakerApplication.getIBle().isContainsAddress(m_address)) {
            setDisconnect();
        }
        return connectType == CONNECT_CONNECTED;
    }

    public boolean isConnecting() {
        if (connectType != CONNECT_DISCONNECTED && !IdeaWakerApplication.getIBle().isContainsAddress(m_address)) {
            setDisconnect();
        }
        return connectType == CONNECT_CONNECTING;
    }

    public void setDisconnect() {
        // The save and the phone-data reset happen only when leaving the connected state; a
        // connecting or already disconnected device only has its state reset. The save is for the
        // app's current device, as returned by IdeaWakerApplication.getNowDevice, under the user's
        // afId.
        if (connectType == CONNECT_CONNECTED) {
            if (IdeaWakerApplication.getNowDevice() != null) {
                FileUtils.saveOneDevice_filedata(IdeaWakerApplication.getNowDevice(), BaseActivity.myUserInfo.afId);
            }
            // When isUsePhoneStep_inNotConnect is set or vecMyDevice is empty,
            // initPhoneOrDevice_fileData is called with a null device for the user's afId and the
            // current time.
            if (IdeaWakerApplication.isUsePhoneStep_inNotConnect || IdeaWakerApplication.vecMyDevice.isEmpty())
                IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(null, BaseActivity.myUserInfo.afId,
                        MainTodayActivity.getUtcTimeCurrent(), true);// 断开连接
        }
        // Clearing m_isNotifyStarted blocks every req* method until setNotifyStateStart runs
        // again. mCharacteristic is kept, so the next getCharacteristic returns it without a new
        // lookup.
        connectType = CONNECT_DISCONNECTED;
        m_isNotifyStarted = false;
        MyActivityManager.getScreenManager().closeProcessBar();
        MyActivityManager.getScreenManager().changeConnectState(connectType);
    }

    public void setConnecting() {
        // Only the state and the screen change; commands stay blocked until setNotifyStateStart
        // runs.
        connectType = CONNECT_CONNECTING;
        MyActivityManager.getScreenManager().changeConnectState(connectType);
    }

    public void setConnected() {
        // Same as setConnecting, plus the connection time recorded in the shared static field.
        debuglaiyuanfa_timeS = System.currentTimeMillis();
        connectType = CONNECT_CONNECTED;
        MyActivityManager.getScreenManager().changeConnectState(connectType);
    }

    public void setNotifyStateStart() {
        // Must run before any command: it fetches the characteristic if needed and asks the BLE
        // layer for notifications. Only setDisconnect clears the flag, so a second call in the
        // same connection does nothing.
        if (mCharacteristic == null)
            getCharacteristic();
        if (!m_isNotifyStarted) {
            IdeaWakerApplication.getIBle().requestCharacteristicNotification(
                    m_address, mCharacteristic);
            m_isNotifyStarted = true;
        }
    }

    public static final int GOAL_MIN = 0;
    public static final int GOAL_DEF = 1;
    public static final int GOAL_MAX = 2;
    /**
     * Static, so one goal value and one goal type are shared by every DeviceInfo instance;
     * goalType starts at GOAL_DEF.
     */
    public static int goalValue = 0;
    public static int goalType = GOAL_DEF;
    public static boolean isDebugForLaiYuanfa = false;
    public int[] achmentMax = new int[]{5000, 5000, 3000, 2000, 500, 250, 500, 500, 500, 500};

}
