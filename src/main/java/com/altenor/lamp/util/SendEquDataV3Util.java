/*
 * Builds short command frames for a lighting device, sends them, and reports failures to the user.
 * Each command method first checks the static `EquipmentV3Activity.mDevice` through
 * `deviceOnline`. It then fills a byte array whose first byte is 0x43 or 0x44 and passes it to the
 * static `EquipmentV3Activity.mService.sendDataToEquipment`, returning that call's result as a
 * boolean. Most methods show a failure tip dialog through `showMessage` when sending fails. The
 * tip is posted to a `Handler` on the main looper, so the methods can be called from a worker
 * thread. `writeLuxValueV2_Num7` sends several frames in a row and blocks the calling thread
 * between them.
 */
package com.altenor.lamp.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.EquipmentV3Activity;
import com.altenor.lamp.model.JdqSettingModel;
import com.altenor.lamp.model.SceneModel;

import java.util.Calendar;
import java.util.List;

/**
 * 发送指令到设备,并在发送失败时提示给用户
 */
public class SendEquDataV3Util {
    Context context;  //上下文
    /**
     * Bound to the context's main looper in the constructor, so every runnable posted through it,
     * dialogs included, runs on the UI thread.
     */
    private final Handler handler;
    private Resources resources;
    /**
     * Holds only the most recently created tip; each `showMessage` call overwrites it.
     */
    QMUITipDialog errorDialog;
    /**
     * Pause in milliseconds after each frame of a multi-frame send in `writeLuxValueV2_Num7`, e.g.
     * three frames block the caller about 6 seconds.
     */
    int delay = 2000;

    public SendEquDataV3Util(Context context) {
        this.context = context;
        handler = new Handler(this.context.getMainLooper());
        resources = context.getResources();
    }

    /**
     * 显示消息框
     */
    public void showMessage(String msg) {
        runOnUiThread(() -> {
            errorDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(msg)
                    .create();
            errorDialog.show();
            // The method reference takes the dialog instance at the moment it is evaluated, so
            // each tip dismisses itself after 1.5 s even if a later call has already replaced
            // `errorDialog`.
            handler.postDelayed(errorDialog::dismiss, 1500);
        });
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Returns false and shows a failure tip when no device object is set; callers return false at
     * once without building a frame.
     */
    boolean deviceOnline() {
        if (EquipmentV3Activity.mDevice == null) {
            showMessage(resources.getString(R.string.sbydkqcxlj));
            return false;
        } else return true;
    }

    /**
     * 向设备发送时间参数等设置指令
     */
    public boolean writeLuxValueV2(int value, int subnetType) { //subnetType ，1=时间参数，2=硬件版本号3=主机设置参数4，激活子机 5，物理地址，6同步
        // Unlike the other senders, this method shows no tip when the send itself fails; it only
        // returns false.
        if (!deviceOnline()) return false;
        byte[] cmd = null;
        if (subnetType ==1) {
            // Clock frame: header 43 01, then seven time fields; the tenth byte is not written
            // here and stays 0.
            cmd = new byte[10];
            cmd[0] = (byte) 0x43;
            cmd[1] = (byte) 0x01;
            Calendar cal = Calendar.getInstance(); // 当时的日期和时间
            // Stores the year as its offset from 2000 in one byte.
            int yearInt = cal.get(Calendar.YEAR) % 2000;   //年份只取后两位
            cmd[2] = (byte) (yearInt);
            // `Calendar` counts Sunday as 1, so subtracting 1 gives 0 for Sunday through 6 for
            // Saturday.
            cmd[3] = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);
            // `Calendar.MONTH` is zero-based, so adding 1 gives 1 to 12.
            cmd[4] = (byte) (cal.get(Calendar.MONTH) + 1);
            cmd[5] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
            cmd[6] = (byte) (cal.get(Calendar.HOUR_OF_DAY));
            cmd[7] = (byte) (cal.get(Calendar.MINUTE));
            cmd[8] = (byte) (cal.get(Calendar.SECOND));
        } else if (subnetType == 2) {//硬件版本号

        } else if (subnetType == 4) {//4，激活子机(就是设置搜索设备的状态，是或否) 唯一一个与原协议不一致的发送协议 是43 04 FFFF **,其中**为目标地址。
            cmd = new byte[6];
            cmd[0] = (byte) 0x43;
            cmd[1] = (byte) 0x04;
            cmd[2] = (byte) 0xFF;
            cmd[3] = (byte) 0xFF;
            // The cast keeps only the low 8 bits of `value`, so values above 255 wrap.
            cmd[4] = (byte) value;
        } else if (subnetType == 5) {//物理地址
            cmd = new byte[6];
            cmd[0] = (byte) 0x43;
            cmd[1] = (byte) 0x05;
            cmd[2] = (byte) 0xFF;
            cmd[3] = (byte) 0xFF;
            // Divided by 100 before truncation to a byte, e.g. value 3000 gives 30 and 3099 also
            // gives 30.
            cmd[4] = (byte) ((value) / 100);
        } else if (subnetType == 6) {//同步
            cmd = new byte[5];
            cmd[0] = (byte) 0x43;
            cmd[1] = (byte) 0x06;
            // Sent one higher than the given index, e.g. value 0 is sent as 1.
            cmd[2] = (byte) ((value) + 1);
            cmd[3] = (byte) 0xFF;
        }
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
            return true;
        } else return false;
    }

    /**
     * 设置设备的对应网络ID所保存的开关相关参数
     */
    public boolean writeLuxValueV2_Num7(List<SceneModel> list, int subnetType, int size) {    //subnetType设置类型
        if (!deviceOnline()) return false;
        // Entries are encoded in ascending id order; the sorted copy replaces only the local
        // reference, so the caller's list keeps its order.
        list = Stream.of(list).sortBy(data -> data.getId()).collect(Collectors.toList());
        // With `size` of 2 or more, exactly three frames of five entries are sent, reading list
        // positions 0 to 14, so the list must hold at least 15 entries or `get` throws
        // `IndexOutOfBoundsException`.
        if (size >= 2) {   //分三次发送，每次5组
            boolean isSuccess = true;
            for (int i = 0; i < 3; i++) {
                // 19 bytes = 3 header bytes + 5 entries of 3 bytes + 1 trailing byte left at 0, so
                // (19 - 4) / 3 gives the entry count of 5.
                byte[] cmd = new byte[19];
                cmd[0] = (byte) 0x43;
                cmd[1] = (byte) subnetType;
                cmd[2] = (byte) ((cmd.length - 4) / 3);
                for (int j = 0; j < (cmd.length - 4) / 3; j++) {
                    // Entry byte one puts the id in the high nibble. The low nibble is 0 only when
                    // light and temperature are both 0xFE, otherwise 0xF. For example, id 3 with
                    // light 80 and temperature 4000 encodes as 0x3F, 0x50, 40.
                    if (list.get(i * 5 + j).getLight() == 0xFE && list.get(i * 5 + j).getTemp() == 0xFE) {//亮度和色温都是fe时，低4位为0
                        cmd[3 + j * 3] = (byte) (list.get(i * 5 + j).getId() * 16 + 0);
                    } else {
                        cmd[3 + j * 3] = (byte) (list.get(i * 5 + j).getId() * 16 + 15);        //网络ID的高4位加上低4位的F
                    }
                    cmd[3 + j * 3 + 1] = (byte) list.get(i * 5 + j).getLight();
                    if (list.get(i * 5 + j).getTemp() == 0xFE) {
                        cmd[3 + j * 3 + 2] = (byte) 0xFE;
                    } else {
                        // Temperature is sent in hundreds, so 4000 becomes 40; the 0xFE marker is
                        // passed through unchanged instead.
                        cmd[3 + j * 3 + 2] = (byte) (list.get(i * 5 + j).getTemp() / 100);
                    }
                }
                if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
                } else {
                    showMessage(resources.getString(R.string.fssb));
                    isSuccess = false;
                    // A failed frame stops the loop, so later frames are not sent and the method
                    // returns false after the tip.
                    break;
                }
                try {
                    // Sleeps after every frame, the last included, so the method blocks even after
                    // the final send.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        } else {
            // Sends one frame for up to 5 entries and two frames for more. With 7 entries, the
            // first frame carries positions 0 to 4 and the second carries positions 5 and 6.
            for (int i = 0; i < (list.size() > 5 ? 2 : 1); i++) {//大于5时要发两次
                byte[] cmd;
                // Only the first frame of a list with at least 5 entries is fixed at 19 bytes.
                // Otherwise the length is 4 + remaining × 3, e.g. 3 entries give 13 bytes and the
                // second frame for 7 entries gives 4 + 2 × 3 = 10.
                if (i == 0 && list.size() >= 5) {
                    cmd = new byte[19];
                } else {
                    // An empty list gives a 4-byte frame with count 0, which is still sent.
                    cmd = new byte[4 + (list.size() - i * 5) * 3];
                }
                cmd[0] = (byte) 0x43;
                cmd[1] = (byte) subnetType;
                // Same entry encoding as the three-frame branch above; the count byte comes from
                // the frame length.
                cmd[2] = (byte) ((cmd.length - 4) / 3);
                for (int j = 0; j < (cmd.length - 4) / 3; j++) {
                    if (list.get(i * 5 + j).getLight() == 0xFE && list.get(i * 5 + j).getTemp() == 0xFE) {
                        cmd[3 + j * 3] = (byte) (list.get(i * 5 + j).getId() * 16 + 0);
                    } else {
                        cmd[3 + j * 3] = (byte) (list.get(i * 5 + j).getId() * 16 + 15);        //网络ID的高4位加上低4位的F
                    }
                    cmd[3 + j * 3 + 1] = (byte) list.get(i * 5 + j).getLight();
                    if (list.get(i * 5 + j).getTemp() == 0xFE) {
                        cmd[3 + j * 3 + 2] = (byte) 0xFE;
                    } else {
                        cmd[3 + j * 3 + 2] = (byte) (list.get(i * 5 + j).getTemp() / 100);
                    }
                }
                if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(resources.getString(R.string.fssb));
                    // Returns at the first failed frame, so with two frames a failure on the first
                    // skips the second.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 向设备发送 43 04 指令
     */
    public boolean sendEquNum43_04(int sourceLevel, int sourceId, int isAll) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[6];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x04;
        // `&&` binds tighter than `||`, so sourceId 14 always targets 0xFF (all), while sourceId 9
        // does so only when isAll is 1.
        if (isAll == 1 && sourceId == 9 || sourceId == 14) {//所有
            cmd[2] = (byte) 0xFF;
        } else {
            // Other targets are sent one higher, e.g. sourceId 3 becomes address 4.
            cmd[2] = (byte) (sourceId + 1);
        }
        // Byte 3 is always 0xFF and the final byte of the 6-byte frame stays 0.
        cmd[3] = (byte) 0xFF;
        cmd[4] = (byte) sourceLevel;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 向设备发送 43 05 指令
     */
    public boolean sendEquNum43_05(int sourceLevel, int sourceId, int isAll) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[6];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x05;
        // Same target rule as `sendEquNum43_04`: sourceId 14 alone or sourceId 9 with isAll 1
        // selects 0xFF.
        if (isAll == 1 && sourceId == 9 || sourceId == 14) {//所有
            cmd[2] = (byte) 0xFF;
        } else {
            cmd[2] = (byte) (sourceId + 1);
        }
        cmd[3] = (byte) 0xFF;
        // Level is sent in hundreds, e.g. 2700 becomes 27.
        cmd[4] = (byte) (sourceLevel / 100);
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块定时开机或关机设置
     */
    public boolean writeLuxValueV2_Num18(int sigin) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x12;
        // The int is truncated to its low 8 bits; the fourth byte stays 0.
        cmd[2] = (byte) sigin;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 设置时设备读取硬件版本号
     */
    public boolean sendEquNum12() {
        if (!deviceOnline()) return false;
        // Three-byte query with only the two command bytes written; the last byte stays 0.
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x0C;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块设置定时日期
     * 03 星期三
     * FE 每天
     * FF 禁用
     */
    public boolean sendEquNum44_09(int sigin) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x44;
        // The caller's code is cast directly into byte 1, so only its low 8 bits are sent.
        cmd[1] = (byte) sigin;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 群组 设置
     */
    public boolean sendEquNum43_15(byte group) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x15;
        // The caller supplies the group as a ready-made byte; no range check is done here.
        cmd[2] = group;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 分区 设置
     */
    public boolean sendEquNum43_16(byte group) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x16;
        cmd[2] = group;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 设置气象传感器，雨滴阈值，风速阈值的值
     * bDroplet，bWind：为现实转换值
     */
    public boolean sendEquNum43_13(byte sumDroplet, byte bDroplet, byte bWind) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[5];
        cmd[0] = (byte) 0x43;
        // The second command byte comes from the caller rather than being fixed, so the caller
        // chooses which 43-series command these two thresholds go with.
        cmd[1] = sumDroplet;
        cmd[2] = bDroplet;
        cmd[3] = bWind;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 设置
     */
    public boolean sendEquNum43_20(byte go, byte colorLight) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[5];
        cmd[0] = (byte) 0x43;
        // 0x14 is decimal 20; the two caller bytes follow it unchanged.
        cmd[1] = (byte) 0x14;
        cmd[2] = go;
        cmd[3] = colorLight;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 查询设备情况
     */
    public boolean sendEquNum44_05() {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x44;
        cmd[1] = (byte) 0x05;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 设置时，查询设备有多少组
     */
    public boolean sendEquNum44_01() {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x44;
        cmd[1] = (byte) 0x01;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 获取与设置RDM地址
     */
    public boolean sendEquNum43_28(int sigin, int position) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[5];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x1C;
        // Position comes before `sigin` in the frame, the reverse of the parameter order.
        cmd[2] = (byte) position;
        cmd[3] = (byte) sigin;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 无线4通道设备设置蓝牙名命令
     */
    public boolean sendEquNum43_27(String sigin) {
        if (!deviceOnline()) return false;
        // The buffer is sized from `bleNameLength`, while the loop writes one byte per plain
        // character and one per `%XX` group. The two counts must agree, or the loop overruns the
        // array or leaves trailing zero bytes.
        byte[] cmd = new byte[4 + CommonUtil.bleNameLength(sigin)];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x1B;
        cmd[2] = (byte) CommonUtil.bleNameLength(sigin);
        char[] data = sigin.toCharArray();
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '%') {
                // %XX 表示一个十六进制字节
                int value = Integer.parseInt("" + data[i + 1] + data[i + 2], 16);
                cmd[3 + k] = (byte) value;
                // Together with the loop's own increment, this skips the `%` and both hex digits.
                i = i + 2;
            } else {
                // The cast keeps only the low 8 bits of the char, so characters above 0xFF lose
                // their high byte.
                cmd[3 + k] = (byte) data[i];
            }
            k++;
        }
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 无线4通道设备双键和联动开启关闭设置或点动控制
     */
    public boolean writeLuxValueV2_Num29(List<JdqSettingModel> list, int subnetType) {
        if (!deviceOnline()) return false;
        // Values are taken in ascending numid order from a sorted copy; the list must have at
        // least four entries or `get` throws.
        list = Stream.of(list).sortBy(data -> data.getNumid()).collect(Collectors.toList());
        byte[] cmd = new byte[7];
        cmd[0] = (byte) 0x43;
        // Only subnetType 7 to 10 map to command bytes 0x1D to 0x20; any other value leaves byte 1
        // at 0.
        switch (subnetType) {
            case 7:
                cmd[1] = (byte) 0x1D;
                break;
            case 8:
                cmd[1] = (byte) 0x1E;
                break;
            case 9:
                cmd[1] = (byte) 0x1F;
                break;
            case 10:
                cmd[1] = (byte) 0x20;
                break;
        }
        // The four switch values fill bytes 2 to 5 in sorted order; the seventh byte stays 0.
        cmd[2] = (byte) (list.get(0).getSwitchValue());
        cmd[3] = (byte) (list.get(1).getSwitchValue());
        cmd[4] = (byte) (list.get(2).getSwitchValue());
        cmd[5] = (byte) (list.get(3).getSwitchValue());
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 无线4通道设备读取所属网关
     */
    public boolean writeLuxValueV2_Num11() {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x43;
        // Query frame of two command bytes; the device's answer is not read here.
        cmd[1] = (byte) 0x0B;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 TCP模式 设置
     */
    public boolean sendEquNum44_15(byte select) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[4];
        // 0x1E is decimal 30; the caller's selection byte follows it.
        cmd[0] = (byte) 0x44;
        cmd[1] = (byte) 0x1E;
        cmd[2] = select;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 显示截止日期
     */
    public boolean sendEquNum43_22(byte day) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x22;
        // The day byte is sent as given; the fourth byte stays 0.
        cmd[2] = day;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 禁用日期
     */
    public boolean sendEquNum43_21(byte value) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x21;
        cmd[2] = value;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 同步禁用日期
     */
    public boolean sendEquNum43_23(byte won) {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x43;
        cmd[1] = (byte) 0x23;
        // The caller's byte is sent unchanged after 43 23.
        cmd[2] = won;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 群组及时间控制数据状态读取
     */
    public boolean sendEquNum44_18() {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x44;
        // Query with no payload; the state itself is not read here.
        cmd[1] = (byte) 0x18;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 查询对应APP 老的蓝牙是否在线
     */
    public boolean sendEquNum44_13() {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x44;
        // Two command bytes only; this method returns only whether sending succeeded.
        cmd[1] = (byte) 0x0D;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }

    /**
     * 新WIFI模块 查询设备已经注册的APP标识码的十六进制数据
     */
    public boolean sendEquNum45_14() {
        if (!deviceOnline()) return false;
        byte[] cmd = new byte[3];
        // This query is sent under 0x44 with code 0x0E.
        cmd[0] = (byte) 0x44;
        cmd[1] = (byte) 0x0E;
        boolean result = true;
        if (EquipmentV3Activity.mService.sendDataToEquipment(cmd)) {
        } else {
            showMessage(resources.getString(R.string.fssb));
            result = false;
        }
        return result;
    }
}
