/*
 * Builds fixed-layout byte frames for a lamp controller and hands them to the shared service held
 * statically by EquipmentActivity (or ChartActivity for test start and stop). Each method returns
 * whether the send call reported success, except beginOrOver, which returns nothing. Every
 * instance sender first calls deviceOnline, which checks only the static device reference and
 * queues a failure tip on the main thread when it is null. Frames start with 67 (0x43) or 68
 * (0x44), then a command byte and payload; bytes left unset stay zero. The schedule command reads
 * AlarmClockFragment's static task list and may split it into two frames sent two seconds apart.
 */
package com.altenor.lamp.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altenor.lamp.R;
import com.altenor.lamp.activity.ChartActivity;
import com.altenor.lamp.activity.EquipmentActivity;
import com.altenor.lamp.fragment.AlarmClockFragment;

import java.util.Calendar;

public class WriteLuxValueUtil {

    Context context;

    /**
     * Binds the handler to the context's main looper so showMessage can be called from any thread;
     * resources are cached for the error strings.
     */
    public WriteLuxValueUtil(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
        resources = context.getResources();
    }
    /**
     * Holds only the most recently shown tip; each showMessage run replaces it.
     */
    QMUITipDialog errorDialog;

    private final Handler handler;
    private Resources resources;

    /**
     * Queues creation of a failure tip on the main thread and schedules its dismissal 1500 ms
     * later. The method reference captures the dialog built in that same run, so a later call that
     * reassigns errorDialog does not redirect an earlier dismissal.
     */
    public void showMessage(final String message) {
        runOnUiThread(() -> {
            errorDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(message)
                    .create();
            errorDialog.show();
            handler.postDelayed(errorDialog::dismiss,1500);
        });
    }
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 设备在线
     */
    boolean deviceOnline() {
        // Only the device reference is tested; callers then use mService directly.
        if (EquipmentActivity.mDevice == null) {
            showMessage(resources.getString(R.string.sbydkqcxlj));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 写入光照阈值
     *
     * @param lux  光照阈值
     * @param type 1:阈值与参数，2:当前时间，3:定时
     */
    public boolean writeLuxValue(int lux, int type) {
        // Returns false without a tip when the device is offline or a send fails; a failed first
        // schedule frame stops before the second is built.
        if (deviceOnline()) {
            // Any type other than 1, 2 or 3 leaves this zero-length array, and it is still passed
            // to sendDataToEquipment.
            byte[] ayte1 = new byte[0];
            if (type == 1) {
                // Six-byte frame 67, 4, 255, 255, lux, 0; the int lux keeps only its low 8 bits,
                // so 300 is sent as 44.
                ayte1 = new byte[6];
                ayte1[0] = 67;
                ayte1[1] = 4;
                ayte1[2] = (byte) 255;
                ayte1[3] = (byte) 255;
                ayte1[4] = (byte) lux;
            } else if (type == 2) {
                // Ten-byte clock frame whose last byte stays zero; only the year's offset from
                // 2000 is kept.
                ayte1 = new byte[10];
                ayte1[0] = 67;
                ayte1[1] = 1;
                Calendar calendar = Calendar.getInstance();
                ayte1[2] = (byte) (calendar.get(Calendar.YEAR) % 2000);//年
                // Calendar.SUNDAY is 1, so Sunday is sent as 0 and Saturday as 6.
                ayte1[3] = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);//星期
                // Calendar months are zero-based, so January is sent as 1.
                ayte1[4] = (byte) (calendar.get(Calendar.MONTH) + 1);//月
                ayte1[5] = (byte) calendar.get(Calendar.DAY_OF_MONTH);//日
                ayte1[6] = (byte) calendar.get(Calendar.HOUR_OF_DAY);//时
                ayte1[7] = (byte) calendar.get(Calendar.MINUTE);//分
                ayte1[8] = (byte) calendar.get(Calendar.SECOND);//秒
            } else if (type == 3) {
                // More than four tasks need two frames: the first carries exactly tasks 0 to 3,
                // the second the rest. Exactly four tasks take the else branch and go in one
                // frame.
                if (AlarmClockFragment.taskList.size() > 4) {
                    // 20 bytes = 3 header bytes (67, 2, count 4) + 4 tasks × 4 bytes + one
                    // trailing zero.
                    byte[] ayte2 = new byte[20];
                    ayte2[0] = 67;
                    ayte2[1] = 2;
                    ayte2[2] = 4;

                    for (int i = 0; i < 4; i++) {
                        // Each task entry is hour, minute, day value + 128, light. getTime must be
                        // "H:M" with integer parts, e.g. "07:30" gives 7 and 30; other text throws
                        // NumberFormatException or ArrayIndexOutOfBoundsException.
                        ayte2[3 + 4 * i] = (byte) Integer.parseInt(AlarmClockFragment.taskList.get(i).getTime().split(":")[0]);
                        ayte2[4 + 4 * i] = (byte) Integer.parseInt(AlarmClockFragment.taskList.get(i).getTime().split(":")[1]);
                        // The sum plus 128 is cast to byte, so only its low 8 bits reach the
                        // frame.
                        ayte2[5 + 4 * i] = (byte) (BytesUtil.sumByte(AlarmClockFragment.taskList.get(i).getDay()) + 128);
                        ayte2[6 + 4 * i] = (byte) (AlarmClockFragment.taskList.get(i).getLight());
                    }
                    if (!EquipmentActivity.mService.sendDataToEquipment(ayte2)) {
                        return false;
                    } else {
                        try {
                            // Blocks the calling thread for two seconds before the second frame;
                            // an interrupt only prints the trace and sending continues.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Example with 6 tasks: length (6-4)*4+4 = 12, header 67, 3, 2, tasks 4 and 5
                    // at offsets 3–6 and 7–10, byte 11 zero. If this send fails, the first frame
                    // has already gone out.
                    ayte1 = new byte[(AlarmClockFragment.taskList.size() - 4) * 4 + 4];
                    ayte1[0] = 67;
                    ayte1[1] = 3;
                    ayte1[2] = (byte) (AlarmClockFragment.taskList.size() - 4);
                    for (int i = 0; i < AlarmClockFragment.taskList.size() - 4; i++) {
                        ayte1[3 + 4 * i] = (byte) Integer.parseInt(AlarmClockFragment.taskList.get(i + 4).getTime().split(":")[0]);
                        ayte1[4 + 4 * i] = (byte) Integer.parseInt(AlarmClockFragment.taskList.get(i + 4).getTime().split(":")[1]);
                        ayte1[5 + 4 * i] = (byte) (BytesUtil.sumByte(AlarmClockFragment.taskList.get(i + 4).getDay()) + 128);
                        ayte1[6 + 4 * i] = (byte) (AlarmClockFragment.taskList.get(i + 4).getLight());
                    }
                } else {
                    // Up to four tasks fit one frame of count*4+4 bytes; an empty list gives 67,
                    // 2, 0, 0.
                    ayte1 = new byte[AlarmClockFragment.taskList.size() * 4 + 4];
                    ayte1[0] = 67;
                    ayte1[1] = 2;
                    ayte1[2] = (byte) AlarmClockFragment.taskList.size();
                    for (int i = 0; i < AlarmClockFragment.taskList.size(); i++) {
                        ayte1[3 + 4 * i] = (byte) Integer.parseInt(AlarmClockFragment.taskList.get(i).getTime().split(":")[0]);
                        ayte1[4 + 4 * i] = (byte) Integer.parseInt(AlarmClockFragment.taskList.get(i).getTime().split(":")[1]);
                        ayte1[5 + 4 * i] = (byte) (BytesUtil.sumByte(AlarmClockFragment.taskList.get(i).getDay()) + 128);
                        ayte1[6 + 4 * i] = (byte) (AlarmClockFragment.taskList.get(i).getLight());
                    }
                }
            }
            // Single final send for types 1 and 2 and for the last schedule frame.
            if (!EquipmentActivity.mService.sendDataToEquipment(ayte1)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 开始测试或者结束测试
     *
     * @param type 0:开始测试；1：结束测试
     */
    public static void beginOrOver(int type, Context context) {
        // Static variant: checks ChartActivity's device, reports offline with a short Toast
        // instead of the tip dialog, and ignores the send result. Type 0 sends 67, 1, 0, type 1
        // sends 67, 2, 0, and any other type sends nothing.
        if (ChartActivity.mDevice == null) {
            Toast.makeText(context, context.getResources().getString(R.string.sbydkqcxlj), Toast.LENGTH_SHORT).show();
        } else {
            if (type == 0) {
                byte ayte1[] = new byte[3];
                ayte1[0] = 67;
                ayte1[1] = 1;
                ChartActivity.mService.sendDataToEquipment(ayte1);
            } else if (type == 1) {
                byte ayte1[] = new byte[3];
                ayte1[0] = 67;
                ayte1[1] = 2;
                ChartActivity.mService.sendDataToEquipment(ayte1);
            }
        }
    }

    /**
     * 发送蓝牙设备名指令
     */
    public boolean sendEquNum43_27(String name){
        // Frame is 67, 27, a length byte, the name bytes, then zeros. Array size and length byte
        // come from CommonUtil.bleNameLength, while the loop writes one byte per plain character
        // and one per "%XY" sequence.
        if (!deviceOnline()) {
            return false;
        }
        byte[] bytes = new byte[4 + CommonUtil.bleNameLength(name)];
        bytes[0] = 67;
        bytes[1] = 27;
        bytes[2] = (byte) CommonUtil.bleNameLength(name);
        char[] ch = name.toCharArray();
        int index = 0;
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] == '%') {
                // Both characters after '%' are consumed and parsed as one hex byte, so "A%41"
                // writes 'A' then 65; a '%' without two following hex digits throws. Plain
                // characters keep only their low 8 bits.
                bytes[3 + index] = (byte) Integer.parseInt(ch[++i] + "" + ch[++i], 16);//16进制字节
            } else {
                bytes[3 + index] = (byte) ch[i];
            }
            index++;
        }
        // Unlike writeLuxValue, send failures here and in the methods below queue the fssb tip
        // before returning false.
        if (!EquipmentActivity.mService.sendDataToEquipment(bytes)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else
            return true;
    }

    /**
     * 立即触发
     */
    public boolean sendEquNum44_05(){
        if (!deviceOnline()) {
            return false;
        }
        // Three-byte frame 68, 5, 0.
        byte ayte1[] = new byte[3];
        ayte1[0] = 68;//0x44
        ayte1[1] = 5;
        if (!EquipmentActivity.mService.sendDataToEquipment(ayte1)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 写入光强值上下限
     */
    public boolean sendEquNum43_13(byte type, byte low, byte high){
        // The caller's type becomes the command byte, so this overload can send any 0x43 command
        // with two payload bytes; the last byte stays zero.
        if (!deviceOnline()) {
            return false;
        }
        byte ayte3[] = new byte[5];
        ayte3[0] = 0x43;//67
        ayte3[1] = type;
        ayte3[2] = low;//光强下限
        ayte3[3] = high;//光强上限
        if (!EquipmentActivity.mService.sendDataToEquipment(ayte3)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 写入光强值上下限
     */
    public boolean sendEquNum43_14(byte low, byte high, byte type, byte value){
        // Seven-byte frame 0x43, 0x14, then the four arguments in order and a zero byte.
        if (!deviceOnline()) {
            return false;
        }
        byte ayte3[] = new byte[7];
        ayte3[0] = 0x43;
        ayte3[1] = 0x14;
        ayte3[2] = low;//A1
        ayte3[3] = high;//A1
        ayte3[4] = type;//A2
        ayte3[5] = value;//A2
        if (!EquipmentActivity.mService.sendDataToEquipment(ayte3)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 写入光强值
     */
    public boolean sendEquNum43_13(byte value){
        // Four-byte frame 0x43, 0x13, value, 0; the three-argument overload lets the caller choose
        // the command byte instead.
        if (!deviceOnline()) {
            return false;
        }
        byte ayte3[] = new byte[4];
        ayte3[0] = 0x43;
        ayte3[1] = 0x13;
        ayte3[2] = value;//A1
        if (!EquipmentActivity.mService.sendDataToEquipment(ayte3)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 发送读取指令 0x44 0x19
     */
    public boolean sendEquNum44_19(){
        if (!deviceOnline()) {
            return false;
        }
        byte ayte2[] = new byte[3];
        ayte2[0] = 0x44;//68
        ayte2[1] = 0x19;//25
        if (!EquipmentActivity.mService.sendDataToEquipment(ayte2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else {
            return true;
        }
    }
    /**
     * 发送读取指令 0x44 0x14
     */
    public boolean sendEquNum44_14(){
        if (!deviceOnline()) {
            return false;
        }
        byte ayte2[] = new byte[3];
        ayte2[0] = 0x44;//68
        ayte2[1] = 0x14;//20
        if (!EquipmentActivity.mService.sendDataToEquipment(ayte2)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 35 is 0x23; the frame is 67, 35, time, 0.
     */
    public boolean sendEquNum43_23(byte time){
        if (!deviceOnline()) {
            return false;
        }
        byte[] bytes = new byte[4];
        bytes[0] = 67;
        bytes[1] = 35;
        bytes[2] = time;
        if (!EquipmentActivity.mService.sendDataToEquipment(bytes)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        } else
            return true;
    }
    /**
     * Three-byte frame 68, 0x5F, 0.
     */
    public boolean sendEquNum44_5F(){
        if (!deviceOnline()) {
            return false;
        }
        byte[] bytes = new byte[3];
        bytes[0] = 68;
        bytes[1] = 0x5F;
        if (!EquipmentActivity.mService.sendDataToEquipment(bytes)) {
            showMessage(resources.getString(R.string.fssb));
            return false;
        }else
            return true;
    }
}
