/*
 * Builds short byte command frames for a lamp device and hands each one to
 * EquipmentSensorActivity.mService.sendDataToEquipment, returning whether that call reported
 * success. Each public send method first calls deviceOnline, which checks the static
 * EquipmentSensorActivity.mDevice, then fills a fresh array. Byte 0 is the header (0x43, or 0x44
 * in one method), byte 1 is a command number, and multi-byte values are written low byte first.
 * Any unused trailing byte keeps Java's default 0. Failures are reported through showMessage,
 * which builds a fail tip dialog on the main looper and dismisses it after 1.5 s, so callers need
 * not be on the UI thread. The alarm-list sender splits its input into packets of up to three
 * entries and sleeps one second after each, blocking its caller.
 */
package com.altenor.lamp.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.EquipmentSensorActivity;
import com.altenor.lamp.model.V2AlarmModel;

import java.util.Calendar;
import java.util.List;

public class SensorDataUtil {
    /**
     * Used to build tip dialogs and, in the constructor, to obtain the main looper and resources.
     */
    Context context;
    /**
     * Holds the most recent tip dialog; each showMessage call replaces it.
     */
    QMUITipDialog errorDialog;
    private Resources resources;
    /**
     * Bound to the main looper, so every posted runnable, including the delayed dismiss, runs on
     * the UI thread whichever thread called.
     */
    private final Handler handler;

    public SensorDataUtil(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
        resources = context.getResources();
    }


    /**
     * 失败提示框
     */
    public void showMessage(final String mssage) {
        runOnUiThread(() -> {
            // A new dialog is built on every call, so it shows this call's message.
            errorDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(mssage)
                    .create();
            errorDialog.show();
            // The method reference binds the dialog created just above, so a later call that
            // reassigns errorDialog cannot change which dialog this dismisses.
            handler.postDelayed(errorDialog::dismiss, 1500);
        });
    }

    /**
     * Always posts, even from the main thread, so the dialog appears only after the current
     * message finishes.
     */
    private void runOnUiThread(Runnable push) {
        handler.post(push);
    }

    /**
     * Package-private guard used by every send method: when the static device is null it shows the
     * failure text and returns false, so no frame is built.
     */
    boolean deviceOnline() {
        if (EquipmentSensorActivity.mDevice == null) {
            showMessage(resources.getString(R.string.sbydkqcxlj));
            return false;
        }
        return true;
    }

    /**
     * 设置目标通道的占空比
     *
     * @param intDutyCycle 占空比
     */
    public boolean sendEquNum43_18(int intDutyCycle) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，占空比（2字节 LSB在前），通道号
        byte[] bstrAction;
        // Five bytes: header, command, two value bytes, and a last byte left at 0.
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x12;//指令号
        // Low byte then high byte; 300 gives 300 % 256 = 44 (0x2C) and 300 >> 8 = 1, so the frame
        // is 43 12 2C 01 00.
        bstrAction[2] = (byte) (intDutyCycle % 256);
        bstrAction[3] = (byte) (intDutyCycle >> 8);
        // The result of the service call alone decides the return value; a false result also shows
        // the send-failed text.
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置目标通道的频率
     *
     * @param intFrequency 频率
     */
    public boolean sendEquNum43_11(int intFrequency) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，占频率（2字节 LSB在前），通道号
        byte[] bstrAction;
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x0B;//指令号
        // Same low-byte-first encoding as the duty cycle; 1000 becomes 0xE8 then 0x03.
        bstrAction[2] = (byte) (intFrequency % 256);
        bstrAction[3] = (byte) (intFrequency >> 8);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置目标通道的0-10V输出
     *
     * @param intVV 10v
     */
    public boolean sendEquNum43_12(int intVV) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，0-10v交流/直流(1正数，2负数),±x V（1字节，按实际电压值填写），通道号
        byte[] bstrAction;
        bstrAction = new byte[5];
        bstrAction[0] = 0x43;//数据头
        bstrAction[1] = 0x0C;//指令号
        // Zero and positive values put 1 in byte 2; negatives put 2 and are made positive before
        // byte 3 is written, so -7 is sent as 02 07.
        if (intVV >= 0) {
            bstrAction[2] = 0x01;//交流/直流
        } else {
            bstrAction[2] = 0x02;
            intVV *= -1;
        }
        // Only the low 8 bits of the magnitude survive the cast; 300 would be sent as 44.
        bstrAction[3] = (byte) (intVV);

        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置目标通道的调光模式
     *
     * @param intMode 调光模式
     */
    public boolean sendEquNum43_09(int intMode) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，调光模式（2字节 LSB在前），通道号
        byte[] bstrAction;
        /**
         * 7  0-10V调光
         * 44 10
         * 58 城市
         */
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x09;//指令号
        // Two-byte mode, low byte first; 58 gives 0x3A then 0x00.
        bstrAction[2] = (byte) (intMode % 256);
        bstrAction[3] = (byte) (intMode >> 8);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置目标通道开关状态
     *
     * @param intCloseOpen 开关状态
     */
    public boolean sendEquNum43_22(int intCloseOpen) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，开关状态（1字节），通道号
        byte[] bstrAction;
        // Only four bytes here: the state's low 8 bits go in byte 2 and byte 3 stays 0.
        bstrAction = new byte[4];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x16;//指令号
        bstrAction[2] = (byte) intCloseOpen;
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置目标通道亮度
     *
     * @param bright 亮度
     */
    public boolean sendEquNum43_06(int bright) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，亮度（1字节），通道号
        byte[] bstrAction;
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x06;//指令号
        // The value is sent one higher than given, so 0 goes out as 1 and 99 as 100; byte 3 is
        // fixed at 0xFF and byte 4 stays 0.
        bstrAction[2] = (byte) (bright + 1);
        bstrAction[3] = (byte) 0xFF;
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前通道占空比
     */
    public boolean sendEquNum43_21() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        // Read requests carry only the header and command number, and byte 2 stays 0. No reply is
        // read here; the return value only says the frame was handed to the service.
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x15;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前通道0-10v输出电压
     */
    public boolean sendEquNum43_25() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        // Same three-byte read request, command 0x19.
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x19;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 分批发送定时开关列表，每包最多3个定时
     */
    public boolean sendEquNum43_02(List<V2AlarmModel> bshtODSD) {
        if (!deviceOnline()) {
            return false;
        }


        //长度，指令字，定时数量，执行时间（时，分），执行日期（8位二进制），开关状态（0关，1开），调光模式，校对状态（默认00）
        byte[] bstrAction;
        // With an empty list the loop runs zero times, and the method returns true without sending
        // anything.
        int intSD = bshtODSD.size();
        boolean isSend = true;

        // The packet count is the entry count divided by three, rounded up; 7 entries give 3
        // packets holding 3, 3 and 1 entries.
        for (int j = 0; j < (intSD % 3 == 0 ? intSD / 3 : intSD / 3 + 1); j++) {
            if (j == (intSD % 3 == 0 ? intSD / 3 : intSD / 3 + 1) - 1) {//最后一次发
                if (intSD % 3 == 0) {//刚好等分
                    // When the count divides evenly, 3 * (j + 1) - 3 * j is always 3, so the last
                    // packet is 4 + 15 = 19 bytes like the others.
                    bstrAction = new byte[4 + (3 * (j + 1) - 3 * j) * 5];
                } else {
                    // Sized to the leftover entries; with 7 entries and j = 2 that is 4 + (7 - 6)
                    // * 5 = 9 bytes.
                    bstrAction = new byte[4 + (intSD - 3 * j) * 5];
                }
            } else {
                // Every packet before the last is full: 4 framing bytes plus three 5-byte entries.
                bstrAction = new byte[19];
            }
            bstrAction[0] = (byte) 0x43;//数据头
            // The packet index picks the command number: 0x02, 0x03, 0x0F, 0x10 for the first four
            // packets. A fifth or later packet, reached past 12 entries, keeps byte 1 at 0.
            switch (j) {
                case 0:
                    bstrAction[1] = (byte) 0x02;//指令号
                    break;
                case 1:
                    bstrAction[1] = (byte) 0x03;//指令号
                    break;
                case 2:
                    bstrAction[1] = (byte) 0x0F;//指令号
                    break;
                case 3:
                    bstrAction[1] = (byte) 0x10;//指令号
                    break;
                default:
                    break;
            }

            // The entry count comes back from the array length: (19 - 4) / 5 = 3, (9 - 4) / 5 = 1.
            // Entries fill from index 3, so the final byte of each packet stays 0.
            bstrAction[2] = (byte) ((bstrAction.length - 4) / 5);//定时数量
            for (int i = 0; i < (bstrAction.length - 4) / 5; i++) {
                // Entry 3 * j + i is the list item for this packet slot. Its time must be
                // "hour:minute" with numeric parts, otherwise parseInt throws
                // NumberFormatException and nothing more is sent.
                bstrAction[3 + 5 * i] = (byte) Integer.parseInt(bshtODSD.get(3 * j + i).getTime().split(":")[0]);//执行时间 时
                bstrAction[4 + 5 * i] = (byte) Integer.parseInt(bshtODSD.get(3 * j + i).getTime().split(":")[1]);//执行时间 分
                bstrAction[5 + 5 * i] = (byte) (BytesUtil.sumByte(bshtODSD.get(3 * j + i).getDay()) + 128);//执行日期
                // An empty light value is sent as 0xFE; otherwise its parsed number's low 8 bits
                // are sent.
                bstrAction[6 + 5 * i] = (byte) (bshtODSD.get(3 * j + i).getLight().equals("") ? 0xFE :
                        Integer.parseInt(bshtODSD.get(3 * j + i).getLight()));//开关状态
                // An empty temperature is sent as 1; otherwise it is divided by 100 with integer
                // division, so "5000" gives 50 and "150" gives 1.
                bstrAction[7 + 5 * i] = (byte) (bshtODSD.get(3 * j + i).getTemperature().equals("") ? 0x01 :
                        Integer.parseInt(bshtODSD.get(3 * j + i).getTemperature()) / 100);//调光模式
            }
            // The first failed packet stops the loop, so later packets are never sent and the
            // method returns false.
            if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
                showMessage(resources.getString(R.string.fssb));//发送失败
                isSend = false;
                break;
            }
            try {
                // Runs after every packet, the last included, so 7 entries block the calling
                // thread for about three seconds.
                Thread.sleep(1000);//延迟1s发送直到全部发送完成
            } catch (InterruptedException e) {
                // An interruption is only logged; the loop keeps sending the remaining packets.
                e.printStackTrace();
            }
        }
        return isSend;
    }

    /**
     * 设置定时开关
     * 先读取当前定时数量
     *
     * @param time 开关时间
     */
    public boolean sendEquNum43_04(int time, int num) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，定时数量（15个数据都写-1全部删掉再添加），执行日期（8位二进制），执行时间（实际时间/1440 255），通道号（默认255）
        byte[] bstrAction;
        bstrAction = new byte[6];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x04;//指令号
        // Slot 15 is sent as 0xFF; any other num is sent as num + 1 modulo 256, so 0 becomes 1 and
        // 14 becomes 15.
        if (num == 15) {
            bstrAction[2] = (byte) 0xFF;//定时数量
        } else {
            bstrAction[2] = (byte) ((num + 1) % 256);//定时数量
        }
        // The date byte is fixed at 0xFF here whatever the caller wants.
        bstrAction[3] = (byte) 0xFF;//执行日期
        // Only the low 8 bits of time are sent; byte 5 stays 0.
        bstrAction[4] = (byte) time;
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置定时调光模式
     *
     * @param bt 调光模式
     */
    public boolean sendEquNum43_05(int bt, int num) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，定时数量（15个数据都写-1全部删掉再添加），执行日期（8位二进制），调光模式，通道号（默认255）
        byte[] bstrAction;
        bstrAction = new byte[6];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x05;//指令号
        // Same slot encoding as sendEquNum43_04: 15 maps to 0xFF, others to num + 1.
        if (num == 15) {
            bstrAction[2] = (byte) 0xFF;//定时数量
        } else {
            bstrAction[2] = (byte) ((num + 1) % 256);//定时数量
        }
        bstrAction[3] = (byte) 0xFF;//执行日期
        // The mode value is divided by 100 before sending, matching the alarm-list packets; 5000
        // gives 50.
        bstrAction[4] = (byte) (bt / 100);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 校对定时开关
     */
    public boolean sendEquNum43_13(byte bt1, byte bt2, byte bt3) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，序号，累计序号，通道号
        byte[] bstrAction;
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        // Unlike the other senders, the caller supplies the command number and both data bytes;
        // byte 4 stays 0.
        bstrAction[1] = bt1;//指令号
        bstrAction[2] = bt2;
        bstrAction[3] = bt3;
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 查询当前定时数量
     */
    public boolean sendEquNum44_05() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，定时数量
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Sent with the 0x43 header and command 0x0E.
        bstrAction[1] = (byte) 0x0E;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 时钟校对
     */
    public boolean sendEquNum43_01() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，年（时钟的年数-2000），星期（0为周日，时钟的星期-1），月，日，时，分，秒，通道号
        byte[] bstrAction;
        bstrAction = new byte[10];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x01;//指令号
        // Uses the device's default time zone and locale, read once so every field comes from the
        // same instant.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Only the year's remainder modulo 2000 is sent, as one byte.
        bstrAction[2] = (byte) (year % 2000);
        // Calendar numbers Sunday as 1, so subtracting 1 sends Sunday as 0 and Saturday as 6.
        bstrAction[3] = (byte) ((cal.get(Calendar.DAY_OF_WEEK)) - 1);
        // Calendar months start at 0, so adding 1 sends 1 to 12.
        bstrAction[4] = (byte) (cal.get(Calendar.MONTH) + 1);
        bstrAction[5] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        // Hour of day is 0 to 23; byte 9 stays 0 after the seconds.
        bstrAction[6] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        bstrAction[7] = (byte) cal.get(Calendar.MINUTE);
        bstrAction[8] = (byte) cal.get(Calendar.SECOND);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前回路经纬度
     */
    public boolean sendEquNum43_08() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x08.
        bstrAction[1] = (byte) 0x08;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前模式
     */
    public boolean sendEquNum43_07() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x07.
        bstrAction[1] = (byte) 0x07;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前亮度
     */
    public boolean sendEquNum43_10() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x0A.
        bstrAction[1] = (byte) 0x0A;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前通道频率
     */
    public boolean sendEquNum43_20() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // This no-argument form sends command 0x14; the int overload further down sends 0x20
        // instead.
        bstrAction[1] = (byte) 0x14;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取通道开关状态
     */
    public boolean sendEquNum43_17() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x11.
        bstrAction[1] = (byte) 0x11;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前通道亮度
     */
    public boolean sendEquNum43_19() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x13.
        bstrAction[1] = (byte) 0x13;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前0-10V通道调光模式
     */
    public boolean sendEquNum43_24() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x18.
        bstrAction[1] = (byte) 0x18;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前微型路由器ID
     */
    public boolean sendEquNum43_23() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x17.
        bstrAction[1] = (byte) 0x17;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置开关灯时间
     */
    public boolean sendEquNum43_26(int time) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，开关时间，通道号
        byte[] bstrAction;
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x1A;//指令号
        // Two bytes, low first; 600 gives 0x58 then 0x02.
        bstrAction[2] = (byte) (time % 256);
        bstrAction[3] = (byte) (time >> 8);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置跟随时间
     */
    public boolean sendEquNum43_27(int time) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，开关时间，通道号
        byte[] bstrAction;
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        // Same layout as sendEquNum43_26 with command 0x1F.
        bstrAction[1] = (byte) 0x1F;//指令号
        bstrAction[2] = (byte) (time % 256);
        bstrAction[3] = (byte) (time >> 8);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置降光时间
     */
    public boolean sendEquNum43_28(int time) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，开关时间，通道号
        byte[] bstrAction;
        bstrAction = new byte[5];
        bstrAction[0] = (byte) 0x43;//数据头
        // Same layout as sendEquNum43_26 with command 0x1C.
        bstrAction[1] = (byte) 0x1C;//指令号
        bstrAction[2] = (byte) (time % 256);
        bstrAction[3] = (byte) (time >> 8);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前节点报警状态
     */
    public boolean sendEquNum43_29() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，通道号
        byte[] bstrAction;
        bstrAction = new byte[3];
        bstrAction[0] = (byte) 0x43;//数据头
        // Three-byte read request, command 0x1D.
        bstrAction[1] = (byte) 0x1D;//指令号
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置经纬度
     */
    public boolean sendEquNum43_30(byte jd, byte wd, int ysl) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，经度标识，纬度标识，延时时长（2字节），通道号
        byte[] bstrAction;
        bstrAction = new byte[7];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x1E;//指令号
        // Both flag bytes are passed through as given by the caller.
        bstrAction[2] = jd;
        bstrAction[3] = wd;
        // Delay value, low byte first; byte 6 stays 0.
        bstrAction[4] = (byte) (ysl % 256);
        bstrAction[5] = (byte) (ysl >> 8);
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 设置微型路由器ID
     */
    public boolean sendEquNum43_1B(String str) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，字符串长度，字符串，通道号
        byte[] bstrAction;
        // Sized from CommonUtil.bleNameLength(str) plus 4: header, command, length byte and a
        // trailing byte after the payload.
        bstrAction = new byte[CommonUtil.bleNameLength(str) + 4];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x1B;//指令号
        bstrAction[2] = (byte) CommonUtil.bleNameLength(str);//长度
        // Counts bytes written. It moves apart from i because an escape uses three characters for
        // one byte.
        int intA = 0;
        char[] strStr = str.toCharArray();
        for (int i = 0; i < strStr.length; i++) {
            // "%XX" 按十六进制解析为一个字节
            if (strStr[i] == '%') {
                // "%4A" becomes the single byte 0x4A. A '%' in one of the last two positions makes
                // strStr[i + 2] throw ArrayIndexOutOfBoundsException.
                bstrAction[3 + intA] = (byte) Integer.parseInt("" + strStr[i + 1] + strStr[i + 2], 16);
                i = i + 2;
            } else {
                // Any other character is cast directly, keeping only its low 8 bits.
                bstrAction[3 + intA] = (byte) strStr[i];
            }
            intA++;
        }
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取当前通道AB电压
     */
    public boolean sendEquNum43_20(int value) {
        // This overload sends command 0x20 with the caller's value in byte 2; it does not share a
        // command with the no-argument sendEquNum43_20.
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，255
        byte[] bstrAction;
        bstrAction = new byte[4];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x20;//指令号
        bstrAction[2] = (byte) value;//255
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取DC通道电压电流
     */
    public boolean sendEquNum43_21(int value) {
        // The int overload sends command 0x21, while the no-argument sendEquNum43_21 sends 0x15.
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，255
        byte[] bstrAction;
        bstrAction = new byte[4];
        bstrAction[0] = (byte) 0x43;//数据头
        bstrAction[1] = (byte) 0x21;//指令号
        bstrAction[2] = (byte) value;//255
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取LED 电压电流
     */
    public boolean sendEquNum43_33(int value) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，255
        byte[] bstrAction;
        bstrAction = new byte[4];
        bstrAction[0] = (byte) 0x43;//数据头
        // Four-byte request, command 0x22, value's low 8 bits in byte 2.
        bstrAction[1] = (byte) 0x22;//指令号
        bstrAction[2] = (byte) value;//255
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 读取设备功率
     */
    public boolean sendEquNum43_34(int value) {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字，255
        byte[] bstrAction;
        bstrAction = new byte[4];
        bstrAction[0] = (byte) 0x43;//数据头
        // Four-byte request, command 0x23, value's low 8 bits in byte 2.
        bstrAction[1] = (byte) 0x23;//指令号
        bstrAction[2] = (byte) value;//255
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 立即主动上传节点数据
     */
    public boolean sendEquNum44_01() {
        if (!deviceOnline()) {
            return false;
        }
        boolean sendSuccess = false;
        //长度，指令字
        byte[] bstrAction;
        bstrAction = new byte[3];
        // The only frame here with header 0x44; byte 2 stays 0.
        bstrAction[0] = (byte) 0x44;//数据头
        bstrAction[1] = (byte) 0x01;//指令
        if (!EquipmentSensorActivity.mService.sendDataToEquipment(bstrAction)) {
            showMessage(resources.getString(R.string.fssb));//发送失败
        } else {
            sendSuccess = true;
        }
        return sendSuccess;
    }

}
