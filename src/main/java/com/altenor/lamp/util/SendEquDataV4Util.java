/*
 * Builds command frames for a device and hands each one to
 * EquipmentV4Activity.mService.sendDataToEquipment, returning whether the send was accepted. Every
 * public sender first calls deviceOnline, which reads the static EquipmentV4Activity.mDevice, and
 * only then fills a byte array whose first byte is 0x43 or 0x44 and whose second byte selects the
 * command. The list-based senders split their data across several frames and sleep for delay
 * milliseconds after each accepted frame, so they block the thread that calls them. Failure tips
 * go through showMessage, which posts a dialog to the main looper through the shared handler.
 */
package com.altenor.lamp.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.EquipmentV4Activity;
import com.altenor.lamp.model.SceneModel;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.V2AlarmModel;

import java.util.Calendar;
import java.util.List;

/**
 * Keeps no frame data between calls; only the handler, resources, delay and the last error dialog
 * persist across sends.
 */
public class SendEquDataV4Util {

    Context context;
    private final Handler handler;
    private Resources resources;
    /**
     * Pause in milliseconds after each accepted frame in the multi-frame senders; with 1000, a
     * three-frame alarm list blocks the caller for about three seconds.
     */
    int delay = 1000;
    /**
     * Replaced on every showMessage call, so it refers only to the most recently shown dialog.
     */
    QMUITipDialog errorDialog;

    public SendEquDataV4Util(Context context) {
        this.context = context;
        // Bound to the main looper, so runnables posted through it run on the UI thread no matter
        // which thread calls the senders.
        handler = new Handler(context.getMainLooper());
        resources = context.getResources();
    }


    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 显示错误信息
     * @param msg 错误信息
     */
    public void showMessage(String msg) {
        // The dialog is built inside the posted runnable, so showMessage can be called from the
        // worker threads that sleep between frames.
        runOnUiThread(() -> {
            errorDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(msg)
                    .create();
            errorDialog.show();
            // The method reference binds to the dialog created in this run. A later call that
            // reassigns errorDialog does not change which dialog this timer dismisses after 1500
            // ms.
            handler.postDelayed(errorDialog::dismiss, 1500);
        });
    }


    /**
     * Returns false and shows the sbydkqcxlj string when mDevice is null. Every sender returns at
     * that point, before allocating or sending any frame.
     */
    boolean deviceOnline(){
        if (EquipmentV4Activity.mDevice==null){
            showMessage(resources.getString(R.string.sbydkqcxlj));
            return false;
        }
        return true;
    }

    /**
     * Builds one frame chosen by type and returns false without sending when no frame was built,
     * which happens for types 2, 3 and any value outside 1 to 6.
     */
    public boolean writeLuxValueV2(int value, int type) {
        if (!deviceOnline()) return false;
        byte[] bytes = null;
        switch (type) {
            case 1:
                bytes = new byte[10];
                bytes[0] = 0x43;
                bytes[1] = (byte) type;
                Calendar calendar = Calendar.getInstance();
                // Keeps only the last two digits of the year, via the remainder after dividing by
                // 2000.
                bytes[2] = (byte) (calendar.get(Calendar.YEAR) % 2000);
                // Calendar numbers Sunday as 1, so the frame carries Sunday as 0 and Saturday as
                // 6.
                bytes[3] = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
                // Calendar months are zero-based, so January is sent as 1.
                bytes[4] = (byte) (calendar.get(Calendar.MONTH) + 1);
                bytes[5] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
                bytes[6] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                bytes[7] = (byte) calendar.get(Calendar.MINUTE);
                bytes[8] = (byte) calendar.get(Calendar.SECOND);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                bytes = new byte[6];
                bytes[0] = 0x43;
                bytes[1] = (byte) type;
                bytes[2] = (byte) 0xff;
                bytes[3] = (byte) 0xff;
                bytes[4] = (byte) value;
                break;
            case 5:
                bytes = new byte[6];
                bytes[0] = 0x43;
                bytes[1] = (byte) type;
                bytes[2] = (byte) 0xff;
                bytes[3] = (byte) 0xff;
                // Integer division scales the value down by a hundred, so 4500 becomes 45 and 4599
                // also becomes 45.
                bytes[4] = (byte) (value / 100);
                break;
            case 6:
                // A value of 9 maps to 0xff; any other value is shifted up by one, so channel 0 is
                // sent as 1.
                if (value == 9) {
                    value = 0xff;
                } else {
                    value += 1;
                }
                bytes = new byte[5];
                bytes[0] = 0x43;
                bytes[1] = (byte) type;
                bytes[2] = (byte) value;
                bytes[3] = (byte) 0xff;
                break;
            default:
                break;
        }

        if (bytes != null) {
            return EquipmentV4Activity.mService.sendDataToEquipment(bytes);
        } else {
            return false;
        }
    }


    /**
     * 43 02
     */
    public boolean sendEquNum43_02(List<V2AlarmModel> models){
        if (!deviceOnline()) return false;
        int size = models.size();
        // The number of frames is the size divided by three, rounded up: 7 alarms give 3 frames,
        // and an empty list sends nothing and returns true.
        int count = size%3 == 0 ? size/3 : size/3+1;
        for (int a = 0; a < count; a++) {

            // Recomputes the same value as count, for comparison against the current frame index.
            int total = size%3 == 0 ? size/3 : size/3+1;

            byte[] bytes;
            // Full frames are 19 bytes (4 plus three 5-byte entries). The last frame holds the
            // remainder, so 7 alarms end with a (7-6)*5+4 = 9 byte frame carrying one entry.
            if (a == total - 1) {
                bytes = new byte[(size - a*3)*5 + 4];
            }else {
                bytes = new byte[19];
            }

            bytes[0] = 0x43;
            // The second byte depends on the frame position: 0x02, 0x03, 0x0f and 0x10 for frames
            // 0 to 3.
            if (a == 0) {
                bytes[1] = 0x02;
            }else if (a == 1) {
                bytes[1] = 0x03;
            }else if (a == 2) {
                bytes[1] = 0x0f;
            }else if (a == 3){
                bytes[1] = 0x10;
            }

            // Entry count derived back from the frame length, so 19 gives 3 and 9 gives 1; the
            // inner loop uses the same bound.
            bytes[2] = (byte) ((bytes.length - 4) / 5);
            for (int b = 0; b < (bytes.length - 4) / 5; b++) {
                // getTime is split on ':' and parsed as hour then minute, so "07:30" fills 7 and
                // 30. A time without ':' or with non-numeric parts throws.
                bytes[3 + b * 5] = (byte) Integer.parseInt(models.get(a*3+b).getTime().split(":")[0]);
                bytes[4 + b * 5] = (byte) Integer.parseInt(models.get(a*3+b).getTime().split(":")[1]);
                // The byte is the sumByte result for the day value, with 0x80 added.
                bytes[5 + b * 5] = (byte) (BytesUtil.sumByte(models.get(a*3+b).getDay()) + 0x80);
                // An empty light string is sent as the marker 0xfe; otherwise the parsed number is
                // truncated to a byte.
                bytes[6 + b * 5] = (byte) (models.get(a*3+b).getLight().equals("") ? 0xfe : Integer.parseInt(models.get(a*3+b).getLight()));
                // Temperature follows the same empty-string marker rule, and is otherwise divided
                // by 100, so "4500" is sent as 45.
                bytes[7 + b * 5] = (byte) (models.get(a*3+b).getTemperature().equals("") ? 0xfe : Integer.parseInt(models.get(a*3+b).getTemperature())/100);
            }
            // A rejected frame stops the loop and returns false without showing the fssb message,
            // unlike the single-frame senders. Frames already sent stay sent.
            if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
                try {
                    Thread.sleep(delay);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                return false;
            }

        }
        return true;
    }


    public boolean sendEquNum43_04(int pwm,int chanel){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[6];
        bytes[0] = 0x43;
        bytes[1] = (byte)0x04;
        // Channel 9 maps to 0xff; channels 0 to 8 are sent as 1 to 9.
        if (chanel == 9) {
            bytes[2] = (byte)0xff;
        }else {
            bytes[2] = (byte)(chanel + 1);
        }
        bytes[3] = (byte)0xff;
        // Only the low 8 bits of pwm survive the cast, so 300 is sent as 44.
        bytes[4] = (byte)pwm;

        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }

    public boolean sendEquNum43_05(int temp,int chanel){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[6];
        bytes[0] = 0x43;
        bytes[1] = (byte)0x05;
        if (chanel == 9) {
            bytes[2] = (byte)0xff;
        }else {
            bytes[2] = (byte) (chanel + 1);
        }
        bytes[3] = (byte)0xff;
        // Same scaling as type 5 above: 6500 is sent as 65.
        bytes[4] = (byte)(temp/100);
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }



    /**
     * @param list 场景
     */
    public boolean writeLuxValueV2_Num7(List<SceneModel> list, int cmd){

        if (!deviceOnline()) return false;
        // Sorting by id gives the entry order in the frames. It reassigns only the local
        // reference, leaving the caller's list in its own order.
        list = Stream.of(list).sortBy(SceneModel::getId).collect(Collectors.toList());
        // Runs twice only when there are more than five scenes, so at most ten entries, five per
        // frame, are sent.
        for (int l = 0; l < (list.size() > 5 ? 2 : 1); l++) {

            byte[] bytes;
            // Five or more scenes fill a 19-byte first frame (4 plus five 3-byte entries). Fewer
            // scenes size it exactly: 3 scenes give 13 bytes. A second frame for 7 scenes is
            // (7-5)*3+4 = 10 bytes.
            if (l == 0 && list.size() >= 5) {
                bytes = new byte[19];
            }else {
                bytes = new byte[(list.size() - l * 5) * 3 + 4];
            }

            bytes[0] = 0x43;
            bytes[1] = (byte) cmd;
            bytes[2] = (byte) ((bytes.length - 4) / 3);
            for (int b = 0; b < (bytes.length - 4) / 3; b++) {
                // The first entry byte is id times 16. The low four bits are set to 15 unless both
                // light and temp hold the 0xfe marker, so id 2 gives 32 or 47.
                if (list.get(b + 5 * l).getLight() == 0xfe && list.get(b + 5 * l).getTemp() == 0xfe) {
                    bytes[3 + b * 3] = (byte) (list.get(b + 5 * l).getId() * 16);
                }else {
                    bytes[3 + b * 3] = (byte) (list.get(b + 5 * l).getId() * 16 + 15);
                }
                bytes[4 + b * 3] = (byte) (list.get(b + 5 * l).getLight());
                if (list.get(b + 5 * l).getTemp() == 0xfe) {
                    bytes[5 + b * 3] = (byte) (0xfe);
                }else {
                    // Temperatures other than the 0xfe marker are divided by 100, so 5000 is sent
                    // as 50.
                    bytes[5 + b * 3] = (byte) (list.get(b + 5 * l).getTemp() / 100);
                }
            }
            if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
                try {
                    Thread.sleep(delay);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                showMessage(resources.getString(R.string.fssb));
                return false;
            }
        }

        return true;
    }


    /**
     *   预览场景 停止预览
     */
    public boolean writeLuxValueV2_Num11(){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x43;
        // Command 11 carries no payload beyond its two leading bytes.
        bytes[1] = 11;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 预览场景
     *
     * @param id 场景id
     */
    public boolean writeLuxValueV2_Num18(int id) {
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[4];
        bytes[0] = 0x43;
        bytes[1] = 18;
        // The scene id is truncated to its low 8 bits.
        bytes[2] = (byte)id;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }

    /**
     * @param models 闹钟
     */
    public boolean writeLuxValueV2_Num14(List<SceneSqlModel> models){
        if (!deviceOnline()) return false;
        // Same split as the scene sender: at most two frames, five 3-byte entries in the first,
        // the remainder in the second.
        for (int a = 0; a < (models.size() > 5 ? 2 : 1); a++) {

            byte[] bytes;
            if (a == 0 && models.size() >= 5) {
                bytes = new byte[19];
            }else {
                bytes = new byte[(models.size() - a * 5) * 3 + 4];
            }

            bytes[0] = 0x43;
            if (a == 0) {
                // The first frame uses command 0x0e and the second uses 0x11.
                bytes[1] = 0x0e;
            }else {
                bytes[1] = 0x11;
            }
            bytes[2] = (byte) ((bytes.length - 4) / 3);
            for (int b = 0; b < (bytes.length - 4) / 3; b++) {
                // Hour times 8 plus the scene number are packed into one byte, so "06:15" with
                // scene 3 gives 51. Hours above 31 overflow past a byte.
                bytes[3 + b * 3] = (byte) (Integer.parseInt(models.get(b+5*a).getTime().split(":")[0]) * 8 + models.get(b+5*a).getScene());
                bytes[4 + b * 3] = (byte) Integer.parseInt(models.get(b+5*a).getTime().split(":")[1]);
                // Same day encoding as the 43 02 alarms: sumByte of the day value plus 0x80.
                bytes[5 + b * 3] = (byte) (BytesUtil.sumByte(models.get(b+5*a).getDay()) + 0x80);
            }

            if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
                try {
                    Thread.sleep(delay);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                showMessage(resources.getString(R.string.fssb));
                return false;
            }
        }
        return true;
    }


    /**
     *	获取闹钟
     */
    public boolean sendEquNum12(){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x43;
        bytes[1] = (byte) 0x0c;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else{
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 44 09
     */
    public boolean sendEquNum44_09(int num){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x44;
        // The second byte is the caller's number as given, with no payload after it.
        bytes[1] = (byte) num;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }

    /**
     *  43 15 UVC的开关和PWM
     * @param value：开关  UVC 01-09 01开 00关
     */
    public boolean sendEquNum43_21(byte value){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[4];
        bytes[0] = 0x43;
        bytes[1] = (byte) 21;
        bytes[2] = value;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 43 16
     * UVC的PWM
     */
    public boolean sendEquNum43_22(byte value){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[4];
        bytes[0] = 0x43;
        bytes[1] = 22;
        bytes[2] = value;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 43 13
     * @param value1：亮度
     * @param value2：色温
     */
    public boolean sendEquNum43_13(byte cmd, byte value1, byte value2){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[5];
        bytes[0] = 0x43;
        bytes[1] = cmd;
        bytes[2] = value1;
        bytes[3] = value2;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 43 14
     * 主灯的开关和PWM
     * @param value1：电源开关
     * @param value2：pwm
     */
    public boolean sendEquNum43_20(byte value1, byte value2){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[5];
        bytes[0] = 0x43;
        bytes[1] = (byte) 20;
        bytes[2] = value1;
        bytes[3] = value2;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 获取云功能里用户名
     */
    public boolean sendEquNum44_05(){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x44;
        bytes[1] = 0x05;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)){
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }

    /**
     * 获取蓝牙地址
     */
    public boolean sendEquNum44_01(){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x44;
        bytes[1] = 0x01;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }

    /**
     * 获取蓝牙名称
     */
    public boolean sendEquNum44_13(){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x44;
        bytes[1] = 0x0d;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 获取设备型号
     */
    public boolean sendEquNum45_14(){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x44;
        bytes[1] = 0x0e;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)) {
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 43 1c
     */
    public boolean sendEquNum43_28( int status,int vlc){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[5];
        bytes[0] = 0x43;
        bytes[1] = 0x1c;
        // vlc goes before status in the frame, the reverse of the parameter order.
        bytes[2] = (byte) vlc;
        bytes[3] = (byte) status;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)){
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 43 27
     * "%XX" sequences in the name are sent as a single hex byte.
     */
    public boolean sendEquNum43_27(String str){
        if (!deviceOnline()) return false;
        // The payload length comes from CommonUtil.bleNameLength, while the loop below writes one
        // byte per plain character and one per three-character "%XX" group. The two counts must
        // agree or the array index runs past the end.
        byte[] bytes = new byte[CommonUtil.bleNameLength(str) + 4];
        bytes[0] = 0x43;
        bytes[1] = 0x1b;
        bytes[2] = (byte) (CommonUtil.bleNameLength(str));

        char[] chars = str.toCharArray();
        int s = 0;
        for (int i=0;i<chars.length;i++) {
            if (chars[i] == '%') {
                // The two characters after '%' are parsed as base-16, so "%7F" becomes the single
                // byte 0x7F, and i skips past them.
                bytes[3+s] = (byte) Integer.parseInt(""+chars[i+1]+chars[i+2],16);
                i = i+2;
            }else {
                // Plain characters keep only their low 8 bits.
                bytes[3+s] = (byte) chars[i];
            }
            s++;
        }

        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)){
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 43 1d
     */
    public boolean sendEquNum43_29(String str,int dev,int pwr){

        if (!deviceOnline()) return false;
        byte[] bytes = new byte[str.length() + 4];

        bytes[0] = 0x43;
        bytes[1] = 0x1d;
        // Packs dev and pwr into one byte as 2*dev+pwr, so dev 1 with pwr 1 gives 3.
        bytes[2] = (byte) (2*dev+pwr);

        char[] chars = str.toCharArray();
        for (int i=0;i<chars.length;i++) {
            // Each character is truncated to its low 8 bits, and the frame length follows
            // str.length(), so there is exactly one byte per char.
            bytes[i+3] = (byte) (chars[i]);
        }

        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)){
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


    /**
     * 43 1e
     */
    public boolean sendEquNum43_30(String str,int dev,int pwr){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[str.length() + 4];
        bytes[0] = 0x43;
        bytes[1] = 0x1e;
        // Same packing as 43 1d: 2*dev+pwr.
        bytes[2] = (byte) (2*dev+pwr);
        char[] chars = str.toCharArray();
        for (int i=0;i<chars.length;i++) {
            bytes[i+3] = (byte) (chars[i]);
        }
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)){
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }

    /**
     * 44 16
     */
    public boolean sendEquNum44_16(){
        if (!deviceOnline()) return false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x44;
        bytes[1] = 0x16;
        if (EquipmentV4Activity.mService.sendDataToEquipment(bytes)){
            return true;
        }else {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }
    }


}
