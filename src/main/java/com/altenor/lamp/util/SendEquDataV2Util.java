/*
 * Builds fixed-layout byte commands for a connected lamp and sends them through the static service
 * held by EquipmentV2Activity. Each public method first calls deviceOnline. It then fills a byte
 * array whose first byte is 0x43 or 0x44 and whose second byte is a sub-command, and returns the
 * boolean from sendDataToEquipment, usually showing a failure tip when that is false. List-based
 * methods split their entries into fixed-size frames and sleep delay milliseconds after each
 * frame, so they block the calling thread. User feedback is posted to the main thread through
 * handler, and most arrays are allocated one byte longer than what is written, leaving the final
 * byte at zero.
 */
package com.altenor.lamp.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.EquipmentV2Activity;
import com.altenor.lamp.model.SceneModel;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.V2AlarmModel;

import java.util.Calendar;
import java.util.List;

/**
 * Holds no connection state of its own: every call reads the static mDevice and mService fields of
 * EquipmentV2Activity, so any instance acts on whatever connection is current at call time.
 */
public class SendEquDataV2Util {

    /**
     * Context used to build tip dialogs; the constructor also takes its main looper and resources
     * from it.
     */
    Context context;

    /**
     * Binding the Handler to the main looper lets showMessage be called from the background
     * threads that the sleeping multi-frame senders run on.
     */
    public SendEquDataV2Util(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        this.resources = context.getResources();
    }

    /**
     * Points to the most recently created failure dialog; each showMessage call replaces it.
     */
    QMUITipDialog errorDialog;
    /**
     * Builds a new fail-icon tip on the main thread, shows it and schedules its dismissal 1500 ms
     * later; calls in quick succession produce overlapping dialogs.
     */
    public void showMessage(String message) {
        runOnUiThread(() -> {
            errorDialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(message)
                .create();
            errorDialog.show();
            // The method reference binds the dialog instance at this point, so each scheduled
            // dismiss closes its own dialog even after errorDialog has been reassigned.
            handler.postDelayed(errorDialog::dismiss, 1500);
        });
    }

    /*** Handle to run on the UI thread*/
    private final Handler handler;
    /*** Resources*/
    private Resources resources;

    /*** Run on UI thread.*/
    private void runOnUiThread(Runnable r) {
        // Queues the runnable on the main looper, even when already on the main thread, so it runs
        // after the current message finishes.
        handler.post(r);
    }

    /**
     * Every sender calls this guard first; a null static mDevice shows a tip from the string
     * resource and makes the sender return false before any bytes are built.
     */
    boolean deviceOnline() {
        if (EquipmentV2Activity.mDevice == null) {
            showMessage(resources.getString(R.string.sbydkqcxlj));
            return false;
        }
        return true;
    }

    /**
     * Pause in milliseconds after each successfully sent frame in the multi-frame senders.
     */
    int delay = 2000;

    /**
     * Selects a frame layout by getOrSet: 1 sends the current local time, 4 and 5 send a value for
     * all channels, and 6 sends value + 1. Any other code, including 2, leaves the array null and
     * returns false without sending anything or showing a tip.
     */
    public boolean writeLuxValueV2(int value, int getOrSet) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] luxReadGATTData = null;
        if (getOrSet == 1) {
            luxReadGATTData = new byte[10];
            luxReadGATTData[0] = 0x43;
            luxReadGATTData[1] = 0x01;
            Calendar calendar = Calendar.getInstance();
            // Year modulo 2000 keeps the last two digits for years 2000 to 2099, which fits in one
            // byte.
            luxReadGATTData[2] = (byte) (calendar.get(Calendar.YEAR) % 2000);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday as 1, so subtracting one makes Sunday 0 and Saturday 6.
            luxReadGATTData[3] = (byte) (week - 1);
            // Calendar.MONTH is zero-based; adding one makes January 1.
            int month = calendar.get(Calendar.MONTH) + 1;
            luxReadGATTData[4] = (byte) month;
            luxReadGATTData[5] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            luxReadGATTData[6] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            luxReadGATTData[7] = (byte) calendar.get(Calendar.MINUTE);
            luxReadGATTData[8] = (byte) calendar.get(Calendar.SECOND);
        } else if (getOrSet == 2) {
            // nothing is sent for 2
        } else if (getOrSet == 4) {
            luxReadGATTData = new byte[6];
            luxReadGATTData[0] = 0x43;
            luxReadGATTData[1] = 0x04;
            // -1 stored in a byte is 0xFF on the wire.
            luxReadGATTData[2] = -1;
            luxReadGATTData[3] = -1;
            luxReadGATTData[4] = (byte) value;
        } else if (getOrSet == 5) {
            luxReadGATTData = new byte[6];
            luxReadGATTData[0] = 0x43;
            luxReadGATTData[1] = 0x05;
            luxReadGATTData[2] = -1;
            luxReadGATTData[3] = -1;
            // The value is sent in hundreds, so 6500 becomes 65; anything below 100 becomes 0.
            luxReadGATTData[4] = (byte) (value / 100);
        }
        else if (getOrSet == 6) {
            luxReadGATTData = new byte[5];
            luxReadGATTData[0] = 0x43;
            luxReadGATTData[1] = 0x06;
            // Shifts a zero-based index by one, so an index of 0 is sent as 1.
            luxReadGATTData[2] = (byte) (value + 1);
            luxReadGATTData[3] = -1;
        }
        if (luxReadGATTData != null)
            return EquipmentV2Activity.mService.sendDataToEquipment(luxReadGATTData);
        return false;
    }

    /**
     * Sends alarm entries three per frame, five bytes each, so a full frame is 3 * 5 + 4 = 19
     * bytes. Each entry's time must be "H:M" with numeric parts, and light and temperature must be
     * empty or numeric, otherwise parsing throws.
     */
    public boolean sendEquNum43_02(List<V2AlarmModel> dataList) {
        if (!deviceOnline()) return false;//检测断开连接
        int size = dataList.size();
        // An empty list still sends one 5-byte frame with sub-command 0x02 and a count of zero, so
        // the device receives an empty table.
        if (size == 0) {
            byte[] gattData = new byte[5];
            gattData[0] = 0x43;
            gattData[1] = 0x02;
            gattData[2] = (byte) size;
            if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
                showMessage(resources.getString(R.string.fssb));
                return false;
            }
            return true;
        }
        // The frame count is size divided by three, rounded up; for 7 alarms that is 3 frames.
        for (int i = 0; i < ((size % 3 == 0) ? size / 3 : size / 3 + 1); i++) {
            byte[] luxReadGATTData;
            int num = (size % 3 == 0) ? size / 3 : size / 3 + 1;
            // Only the last frame can be short: for 7 alarms the third frame is (7 - 6) * 5 + 4 =
            // 9 bytes, holding one entry.
            if (i == num - 1) {
                if (size % 3 == 0)
                    luxReadGATTData = new byte[19];
                else
                    luxReadGATTData = new byte[((size - 3 * i) * 5 + 4)];
            } else
                luxReadGATTData = new byte[19];
            luxReadGATTData[0] = 0x43;
            // Each frame index has its own sub-command: 0x02, 0x03, 0x0F and 0x10 for the first
            // four frames.
            switch (i) {
                case 0:
                    luxReadGATTData[1] = 0x02;
                    break;
                case 1:
                    luxReadGATTData[1] = 0x03;
                    break;
                case 2:
                    luxReadGATTData[1] = 0x0F;
                    break;
                case 3:
                    luxReadGATTData[1] = 0x10;
                    break;
            }
            // The entry count is derived back from the array length, so the header always matches
            // the number of entries written.
            luxReadGATTData[2] = (byte) ((luxReadGATTData.length - 4) / 5);
            for (int j = 0; j < (luxReadGATTData.length - 4) / 5; j++) {
                // Hour and minute come from splitting the time string on ':'; "07:30" gives 7 and
                // 30.
                luxReadGATTData[3 + j * 5] = (byte) Integer.parseInt(dataList.get(j + i * 3).getTime().split(":")[0]);
                luxReadGATTData[4 + j * 5] = (byte) Integer.parseInt(dataList.get(j + i * 3).getTime().split(":")[1]);
                // The day byte is BytesUtil.sumByte of the entry's day field plus 128.
                luxReadGATTData[5 + j * 5] = (byte) (BytesUtil.sumByte(dataList.get(j + i * 3).getDay()) + 128);
                // An empty light string is sent as 254; otherwise the parsed number is cast to a
                // byte.
                luxReadGATTData[6 + j * 5] = (byte) (dataList.get(j + i * 3).getLight().equals("") ? 254 : Integer.parseInt(dataList.get(j + i * 3).getLight()));
                // The division applies only to the parsed branch, so an empty temperature sends
                // 254 and "4000" sends 40.
                luxReadGATTData[7 + j * 5] = (byte) (dataList.get(j + i * 3).getTemperature().equals("") ? 254 : Integer.parseInt(dataList.get(j + i * 3).getTemperature()) / 100);
            }
            // A failed frame ends the loop with false and no tip; frames already sent are not
            // undone.
            if (!EquipmentV2Activity.mService.sendDataToEquipment(luxReadGATTData)) {
                return false;
            } else {
                try {
                    // The sleep follows every successful frame, including the last, so n frames
                    // block the caller for about n times delay.
                    Thread.sleep(delay);//指令下发延时2秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Sends a brightness level for one channel. The channel byte is channel + 1, or 0xFF for the
     * cases checked below.
     */
    public boolean sendEquNum43_04(int dimmer, int channel, int countDown) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[6];
        gattData[0] = 0x43;
        gattData[1] = 0x04;
        // && binds tighter than ||, so channel 14 always maps to 0xFF, while channel 9 maps to
        // 0xFF only when countDown is 1.
        if (countDown == 1 && channel == 9 || channel == 14) {
            gattData[2] = (byte) 0xff;
        } else {
            gattData[2] = (byte) (channel + 1);
        }
        gattData[3] = -1;
        gattData[4] = (byte) dimmer;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Same layout and channel mapping as sendEquNum43_04, except the payload is temp / 100, so
     * 4000 is sent as 40.
     */
    public boolean sendEquNum43_05(int temp, int channel, int countDown) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[6];
        gattData[0] = 0x43;
        gattData[1] = 0x05;
        if (countDown == 1 && channel == 9 || channel == 14) {
            gattData[2] = (byte) 0xff;
        } else {
            gattData[2] = (byte) (channel + 1);
        }
        gattData[3] = -1;
        gattData[4] = (byte) (temp / 100);
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends scene entries three bytes each, five per 19-byte frame, with number as the sub-command
     * of every frame. The list is sorted by id first, so entries go out in id order whatever order
     * the caller used.
     */
    public boolean writeLuxValueV2_Num7(List<SceneModel> list, int number, int v2IsContinue) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] luxReadGATTData;
        // The sorted result is a new list assigned to the parameter; the caller's list keeps its
        // order.
        list = Stream.of(list).sortBy(SceneModel::getId).collect(Collectors.toList());
        // Mode 2 always sends three full frames and reads entries 0 to 14, so the list must hold
        // at least 15 entries or get throws.
        if (v2IsContinue == 2) {
            for (int i = 0; i < 3; i++) {
                luxReadGATTData = new byte[19];
                luxReadGATTData[0] = 0x43;
                luxReadGATTData[1] = (byte) number;
                luxReadGATTData[2] = (byte) ((luxReadGATTData.length - 4) / 3);
                for (int j = 0; j < (luxReadGATTData.length - 4) / 3; j++) {
                    // The first byte of an entry is id * 16, plus 15 unless both light and
                    // temperature are 254; id 3 with light 80 gives 63.
                    if (list.get(j + i * 5).getLight() == 254 && list.get(j + i * 5).getTemp() == 254) {
                        luxReadGATTData[3 + j * 3] = (byte) (list.get(j + i * 5).getId() * 16);
                    } else {
                        luxReadGATTData[3 + j * 3] = (byte) (list.get(j + i * 5).getId() * 16 + 15);
                    }
                    luxReadGATTData[4 + j * 3] = (byte) list.get(j + i * 5).getLight();
                    // A temperature of 254 passes through as 0xFE; any other temperature is sent
                    // in hundreds.
                    if (list.get(j + i * 5).getTemp() == 254) {
                        luxReadGATTData[5 + j * 3] = (byte) 0xfe;
                    } else {
                        luxReadGATTData[5 + j * 3] = (byte) (list.get(j + i * 5).getTemp() / 100);
                    }
                }
                if (!EquipmentV2Activity.mService.sendDataToEquipment(luxReadGATTData)) {
                    showMessage(resources.getString(R.string.fssb));
                    return false;
                } else {
                    try {
                        Thread.sleep(delay);//指令下发延时2秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Otherwise one frame is sent for up to five entries and two frames for more.
            for (int i = 0; i < ((list.size() > 5) ? 2 : 1); i++) {
                // With 7 entries the first frame is 19 bytes and the second is (7 - 5) * 3 + 4 =
                // 10 bytes with two entries. With 3 entries the single frame is 13 bytes. An empty
                // list sends a 4-byte frame with a count of zero.
                if (i == 0 && list.size() >= 5)
                    luxReadGATTData = new byte[19];
                else
                    luxReadGATTData = new byte[(list.size() - i * 5) * 3 + 4];
                luxReadGATTData[0] = 0x43;
                luxReadGATTData[1] = (byte) number;
                luxReadGATTData[2] = (byte) ((luxReadGATTData.length - 4) / 3);
                for (int j = 0; j < (luxReadGATTData.length - 4) / 3; j++) {
                    if (list.get(j + i * 5).getLight() == 254 && list.get(j + i * 5).getTemp() == 254) {
                        luxReadGATTData[3 + j * 3] = (byte) (list.get(j + i * 5).getId() * 16);
                    } else {
                        luxReadGATTData[3 + j * 3] = (byte) (list.get(j + i * 5).getId() * 16 + 15);
                    }
                    luxReadGATTData[4 + j * 3] = (byte) list.get(j + i * 5).getLight();
                    if (list.get(j + i * 5).getTemp() == 254) {
                        luxReadGATTData[5 + j * 3] = (byte) 0xfe;
                    } else {
                        luxReadGATTData[5 + j * 3] = (byte) (list.get(j + i * 5).getTemp() / 100);
                    }
                }
                if (!EquipmentV2Activity.mService.sendDataToEquipment(luxReadGATTData)) {
                    showMessage(resources.getString(R.string.fssb));
                    return false;
                } else {
                    try {
                        Thread.sleep(delay);//指令下发延时2秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends the 3-byte frame 0x43, 0x0B with no payload.
     */
    public boolean writeLuxValueV2_Num11() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x0B;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * timeSet is cast to a byte, so only its low 8 bits are sent.
     */
    public boolean writeLuxValueV2_Num18(int timeSet) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x12;
        gattData[2] = (byte) timeSet;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends timed scene entries, three bytes each, using the same frame split as the
     * non-continuous branch of writeLuxValueV2_Num7. Times must be "H:M" strings.
     */
    public boolean writeLuxValueV2_Num14(List<SceneSqlModel> list) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] luxReadGATTData;
        for (int i = 0; i < ((list.size() > 5) ? 2 : 1); i++) {
            if (i == 0 && list.size() >= 5)
                luxReadGATTData = new byte[19];
            else
                luxReadGATTData = new byte[(list.size() - i * 5) * 3 + 4];
            luxReadGATTData[0] = 0x43;
            // The first frame uses sub-command 0x0E and the second uses 0x11.
            if (i == 0) {
                luxReadGATTData[1] = 0x0E;
            } else {
                luxReadGATTData[1] = 0x11;
            }
            luxReadGATTData[2] = (byte) ((luxReadGATTData.length - 4) / 3);
            for (int j = 0; j < (luxReadGATTData.length - 4) / 3; j++) {
                // Hour and scene share one byte as hour * 8 + scene, so 7:30 with scene 2 gives
                // 58, followed by a minute byte of 30.
                luxReadGATTData[3 + j * 3] = (byte) (Integer.parseInt(list.get(j + i * 5).getTime().split(":")[0]) * 8 + list.get(j + i * 5).getScene());
                luxReadGATTData[4 + j * 3] = (byte) Integer.parseInt(list.get(j + i * 5).getTime().split(":")[1]);
                luxReadGATTData[5 + j * 3] = (byte) (BytesUtil.sumByte(list.get(j + i * 5).getDay()) + 128);
            }
            // Prints each byte as an unsigned value (0 to 255) to standard output before sending.
            for (int k = 0; k < luxReadGATTData.length; k++) {
                System.out.print((255 & luxReadGATTData[k]) + " ");
            }
            System.out.println();
            if (!EquipmentV2Activity.mService.sendDataToEquipment(luxReadGATTData)) {
                showMessage(resources.getString(R.string.fssb));
                return false;
            } else {
                try {
                    Thread.sleep(delay);//指令下发延时2秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Sends 0x43, 0x0C; the name's 12 is the decimal sub-command.
     */
    public boolean sendEquNum12() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x0C;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * The scene number itself is the second byte after header 0x44.
     */
    public boolean sendEquNum44_09(int scene) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) scene;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sub-command 0x15 is decimal 21, followed by the caller's rssi byte.
     */
    public boolean sendEquNum43_21(byte rssi) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x15;
        gattData[2] = rssi;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sub-command 0x16 is decimal 22, followed by the caller's air-quality byte.
     */
    public boolean sendEquNum43_22(byte airQuality) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x16;
        gattData[2] = airQuality;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * The caller supplies the sub-command and both payload bytes, so this can send any three-byte
     * 0x43 command.
     */
    public boolean sendEquNum43_13(byte data1, byte data2, byte data3) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[5];
        gattData[0] = (byte) 0x43;
        gattData[1] = data1;
        gattData[2] = data2;
        gattData[3] = data3;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sub-command 0x14 is decimal 20, followed by two caller-supplied bytes.
     */
    public boolean sendEquNum43_20(byte data1, byte data2) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[5];
        gattData[0] = (byte) 0x43;
        gattData[1] = 0x14;
        gattData[2] = data1;
        gattData[3] = data2;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x44, 0x05 with no payload.
     */
    public boolean sendEquNum44_05() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) 0x05;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x44, 0x01 with no payload.
     */
    public boolean sendEquNum44_01() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) 0x01;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x44, 0x0D (decimal 13) with no payload.
     */
    public boolean sendEquNum44_13() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) 0x0d;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends header 0x44 with sub-command 0x0E (decimal 14) and no payload.
     */
    public boolean sendEquNum45_14() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) 0x0E;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * The sub-command is decimal 28 (0x1C); cingShu is written before currentScene.
     */
    public boolean sendEquNum43_28(int currentScene, int cingShu) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[5];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 28;
        gattData[2] = (byte) cingShu;
        gattData[3] = (byte) currentScene;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends a text payload with sub-command 27, where "%" followed by two hex digits becomes one
     * byte. The array size and count byte both come from CommonUtil.bleNameLength(data), so it
     * must return the decoded byte count for the loop to fill the array exactly.
     */
    public boolean sendEquNum43_27(String data) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[CommonUtil.bleNameLength(data) + 4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 27;
        gattData[2] = (byte) CommonUtil.bleNameLength(data);
        char[] dataArray = data.toCharArray();
        int j = 0;
        // i walks input characters while j counts output bytes; "A%2F" gives two bytes, 65 and 47.
        for (int i = 0; i < dataArray.length; i++) {
            // "%XX" is sent as the single byte with hex value XX
            if (dataArray[i] == '%') {
                gattData[3 + j] = (byte) Integer.parseInt("" + dataArray[i + 1] + dataArray[i + 2], 16);
                i += 2;
            } else {
                gattData[3 + j] = (byte) dataArray[i];
            }
            j++;
        }
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Copies each character's low 8 bits into the frame, so characters above 255 are truncated.
     */
    public boolean sendEquNum43_29(String data, int sceneNumber, int cingShu) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[data.length() + 4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 29;
        // Scene and cingShu share one byte: scene 3 with cingShu 1 gives 7.
        gattData[2] = (byte) (sceneNumber * 2 + cingShu);
        char[] dataArray = data.toCharArray();
        for (int i = 0; i < dataArray.length; i++) {
            gattData[i + 3] = (byte) dataArray[i];
        }
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Same layout as sendEquNum43_29 apart from sub-command 30.
     */
    public boolean sendEquNum43_30(String data, int sceneNumber, int cingShu) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[data.length() + 4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 30;
        gattData[2] = (byte) (sceneNumber * 2 + cingShu);
        char[] dataArray = data.toCharArray();
        for (int i = 0; i < dataArray.length; i++) {
            gattData[i + 3] = (byte) dataArray[i];
        }
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x43 with decimal sub-command 31 and no payload.
     */
    public boolean sendEquNum43_31() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 31;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends header 0x44 with decimal sub-command 30, followed by the caller's byte.
     */
    public boolean sendEquNum44_15(byte com) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[4];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) 30;
        gattData[2] = com;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x44, 0x18 (decimal 24) with no payload.
     */
    public boolean sendEquNum44_18() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = 0x18;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x43, 0x1F (decimal 31), followed by the caller's byte.
     */
    public boolean sendEquNum43_1F(byte com) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x1F;
        gattData[2] = com;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sub-command 0x21 is decimal 33, followed by the caller's byte.
     */
    public boolean sendEquNum43_33(byte com) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x21;
        gattData[2] = com;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x44, 0x19 (decimal 25) with no payload.
     */
    public boolean sendEquNum44_19() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) 0x19;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x43, 0x23 (decimal 35), followed by the caller's byte.
     */
    public boolean sendEquNum43_23(byte pm2v5) {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[4];
        gattData[0] = (byte) 0x43;
        gattData[1] = (byte) 0x23;
        gattData[2] = pm2v5;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }

    /**
     * Sends 0x44, 0x5F with no payload.
     */
    public boolean sendEquNum44_5F() {
        if (!deviceOnline()) return false;//检测断开连接
        byte[] gattData = new byte[3];
        gattData[0] = (byte) 0x44;
        gattData[1] = (byte) 0x5F;
        if (!EquipmentV2Activity.mService.sendDataToEquipment(gattData)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
        return true;
    }


}
