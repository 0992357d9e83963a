/*
 * Keeps the lamp app's local SQLite store, syd.db at schema version 11, and wraps each table in
 * small methods that open a handle, run one statement and close it again. onCreate builds eight
 * tables and seeds scene_setting and jdq_setting with one row per group and number pair. onUpgrade
 * drops all eight tables and rebuilds them, so any version change wipes stored equipment, alarms,
 * scenes and fast models. Each public method gets its own handle from the helper and closes it
 * before returning, so calls need no set-up order. Writers print the stack trace and return false
 * on an exception, while readers map select * rows by column position into model lists.
 */
package com.altenor.lamp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altenor.lamp.model.EquipmentModel;
import com.altenor.lamp.model.FastModel;
import com.altenor.lamp.model.JdqSettingModel;
import com.altenor.lamp.model.SceneSettingModel;
import com.altenor.lamp.model.SceneSqlModel;
import com.altenor.lamp.model.SceneTemplateModel;
import com.altenor.lamp.model.V1AlarmModel;
import com.altenor.lamp.model.V2AlarmModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper so the framework runs onCreate on the first open and runs onUpgrade
 * when the stored version is lower than VERSION. Every getReadableDatabase or getWritableDatabase
 * call below goes through that check.
 */
public class CacheTaskDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "syd.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops and recreates every table
     * and reseeds both settings tables.
     */
    private static final int VERSION = 11;

    /**
     * The name and version arguments are not used. Like the one-argument form, this constructor
     * opens DB_NAME at VERSION, and only the factory is passed through.
     */
    public CacheTaskDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, VERSION);

    }


    public CacheTaskDb(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Runs when syd.db has no schema, and again from onUpgrade. Column order in each create
     * statement matters because the query methods read select * results by index. For example,
     * equipment column 1 is name, 2 is mac and 3 is version, so moving a column would shift every
     * getter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table equipment(" +
                "id integer primary key autoincrement," +
                "name varchar," +
                "mac varchar," +
                "version varchar)");

        // Unlike v2_alarm, this table has no temperature column, so mac sits at index 4 here and
        // at index 5 there.
        db.execSQL("create table v1_alarm(" +
                "id integer primary key autoincrement," +
                "time varchar," +
                "day varchar," +
                "light integer," +
                "mac varchar)");
        db.execSQL("create table v2_alarm(" +
                "id integer primary key autoincrement," +
                "time varchar," +
                "day varchar," +
                "light integer," +
                "temperature integer," +
                "mac varchar)");

        // Each v2_scene row holds a scene number with time and day, and is tied to a device by mac
        // like the alarm tables.
        db.execSQL("create table v2_scene(" +
                "id integer primary key autoincrement," +
                "time varchar," +
                "day varchar," +
                "scene integer," +
                "mac varchar)");

        // light and temperature are text, and seeding writes an empty string to both. Rows are
        // found by their groupid and numid pair, but no unique constraint stops two rows from
        // sharing a pair.
        db.execSQL("create table scene_setting(" +
                "id integer primary key autoincrement," +
                "groupid integer," +
                "numid integer," +
                "light varchar," +
                "temperature varchar)");
        // Seeding sets switch to 1 in onCreate but to 0 in initData.
        db.execSQL("create table jdq_setting(" +
                "id integer primary key autoincrement," +
                "groupid integer," +
                "numid integer," +
                "switch integer)");


        // Unlike the two settings tables, fast_model has no numid. Its rows are filtered by mac on
        // read and on bulk delete.
        db.execSQL("create table fast_model(" +
                "id integer primary key autoincrement," +
                "groupid integer," +
                "switch integer," +
                "mac varchar)");


        // This class only reads and deletes scene_template rows and has no insert for it.
        db.execSQL("create table scene_template(" +
                "id integer primary key autoincrement," +
                "name varchar)");

        // 创建初始化scene_setting数据导数据库
        createInitData(db);


    }

    /**
     * oldVersion and newVersion are ignored, so every upgrade takes the same path. "if exists"
     * keeps a table that is absent from an older schema from failing the drop. onCreate then
     * rebuilds and reseeds, and rows in every table are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 先删除，再创建
        db.execSQL("drop table if exists equipment");
        db.execSQL("drop table if exists v1_alarm");
        db.execSQL("drop table if exists v2_alarm");
        db.execSQL("drop table if exists v2_scene");
        db.execSQL("drop table if exists scene_setting");
        db.execSQL("drop table if exists jdq_setting");
        db.execSQL("drop table if exists fast_model");


        db.execSQL("drop table if exists scene_template");


        onCreate(db);
    }

    /**
     * Seeds both settings tables through the handle given by onCreate, not through the add
     * methods. Those call getWritableDatabase and close the handle, and SQLiteOpenHelper does not
     * allow that while onCreate is still running. The loops write 8 groups times 15 numids, which
     * is 120 rows per table.
     */
    void createInitData(SQLiteDatabase db) {
        // One model object is reused for every row. Each pass overwrites only groupId and numid,
        // so light and temperature stay as empty strings in all seeded rows.
        SceneSettingModel sceneSettingModel = new SceneSettingModel();
        sceneSettingModel.setTemperature("");
        sceneSettingModel.setLight("");

        JdqSettingModel jdqSettingModel = new JdqSettingModel();
        // Rows seeded when the schema is created start with switch 1.
        jdqSettingModel.setSwitchValue(1);

        // group IDs 7 - 10 and 23 - 26

        for (int i = 0; i < 8; i++) {
            // Maps the loop index to a group id: indexes 0 to 3 give 7 to 10, and 4 to 7 give 23
            // to 26. For example, i = 5 sets group 24 on both models.
            switch (i) {
                case 0:
                    sceneSettingModel.setGroupId(7);
                    jdqSettingModel.setGroupId(7);
                    break;
                case 1:
                    sceneSettingModel.setGroupId(8);
                    jdqSettingModel.setGroupId(8);
                    break;
                case 2:
                    sceneSettingModel.setGroupId(9);
                    jdqSettingModel.setGroupId(9);
                    break;
                case 3:
                    sceneSettingModel.setGroupId(10);
                    jdqSettingModel.setGroupId(10);
                    break;

                case 4:
                    sceneSettingModel.setGroupId(23);
                    jdqSettingModel.setGroupId(23);
                    break;
                case 5:
                    sceneSettingModel.setGroupId(24);
                    jdqSettingModel.setGroupId(24);
                    break;
                case 6:
                    sceneSettingModel.setGroupId(25);
                    jdqSettingModel.setGroupId(25);
                    break;
                case 7:
                    sceneSettingModel.setGroupId(26);
                    jdqSettingModel.setGroupId(26);
                    break;
            }
            for (int j = 0; j < 15; j++) {
                // Both tables get numids 0–13, and the last pass (j = 14) stores 254.
                if (j == 14) {
                    sceneSettingModel.setNumid(254);
                    jdqSettingModel.setNumid(254);
                } else if (j == 9) {
                    sceneSettingModel.setNumid(9);
                    jdqSettingModel.setNumid(9);
                } else {
                    sceneSettingModel.setNumid(j);
                    jdqSettingModel.setNumid(j);
                }
                // The getters are read at this point, so the row takes the group and numid just
                // set. Both inserts run on every pass, which keeps the two tables paired row for
                // row in the same order.
                db.execSQL("insert into scene_setting(groupid,numid,light,temperature) values(?,?,?,?)",
                        new Object[]{sceneSettingModel.getGroupId(), sceneSettingModel.getNumid(), sceneSettingModel.getLight(), sceneSettingModel.getTemperature()});

                db.execSQL("insert into jdq_setting(groupid,numid,switch) values(?,?,?)",
                        new Object[]{jdqSettingModel.getGroupId(), jdqSettingModel.getNumid(), jdqSettingModel.getSwitchValue()});
            }
        }
    }

    /**
     * Resets both settings tables to the seeded group and numid grid, but every jdq switch is set
     * to 0 instead of the 1 used at creation. The deletes run on one handle that is closed before
     * seeding starts. Each row is then written through addSceneSetting and addJdqSetting, each
     * opening its own handle, which makes 240 separate opens. Ids keep rising after the delete
     * because autoincrement does not reuse them.
     */
    public boolean initData() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("delete from scene_setting");
            db.execSQL("delete from jdq_setting");
        } catch (Exception e) {
            e.printStackTrace();
            // If either delete throws, nothing is reseeded and the caller gets false. The table
            // may already be empty if the first delete succeeded.
            return false;
        } finally {
            db.close();
        }

        // Like createInitData, one object per table is reused, and light and temperature stay
        // empty strings for all 120 rows.
        SceneSettingModel sceneSettingModel = new SceneSettingModel();
        sceneSettingModel.setTemperature("");
        sceneSettingModel.setLight("");

        JdqSettingModel jdqSettingModel1 = new JdqSettingModel();
        jdqSettingModel1.setSwitchValue(0);


        // group IDs 7 - 10 and 23 - 26

        for (int i = 0; i < 8; i++) {
            // Uses the same index-to-group mapping as createInitData, so both switches must change
            // together to keep the two seed grids identical.
            switch (i) {
                case 0:
                    sceneSettingModel.setGroupId(7);
                    jdqSettingModel1.setGroupId(7);
                    break;
                case 1:
                    sceneSettingModel.setGroupId(8);
                    jdqSettingModel1.setGroupId(8);
                    break;
                case 2:
                    sceneSettingModel.setGroupId(9);
                    jdqSettingModel1.setGroupId(9);
                    break;
                case 3:
                    sceneSettingModel.setGroupId(10);
                    jdqSettingModel1.setGroupId(10);
                    break;

                case 4:
                    sceneSettingModel.setGroupId(23);
                    jdqSettingModel1.setGroupId(23);
                    break;
                case 5:
                    sceneSettingModel.setGroupId(24);
                    jdqSettingModel1.setGroupId(24);
                    break;
                case 6:
                    sceneSettingModel.setGroupId(25);
                    jdqSettingModel1.setGroupId(25);
                    break;
                case 7:
                    sceneSettingModel.setGroupId(26);
                    jdqSettingModel1.setGroupId(26);
                    break;

            }
            // Produces the same numid sequence as createInitData: 0 through 13, then 254 on the
            // fifteenth pass.
            for (int j = 0; j < 15; j++) {
                if (j == 14) {
                    sceneSettingModel.setNumid(254);
                    jdqSettingModel1.setNumid(254);
                } else if (j == 9) {
                    sceneSettingModel.setNumid(9);
                    jdqSettingModel1.setNumid(9);
                } else {
                    sceneSettingModel.setNumid(j);
                    jdqSettingModel1.setNumid(j);
                }
                // Because of short-circuit evaluation, a failed scene insert skips the jdq insert
                // for that pair. The method then returns at once, leaving the rows already written
                // in place, so the two tables can differ by one row.
                if (!addSceneSetting(sceneSettingModel) || !addJdqSetting(jdqSettingModel1)) {
                    return false;
                }
            }
        }


        return true;
    }


    /**
     * Inserts without checking for an existing mac, so calling it twice for one device stores two
     * rows. queryEquipmentByMac can be used as a test first. The autoincrement id is not written
     * back into the model.
     */
    public boolean addEquipment(EquipmentModel equipmentModel) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("insert into equipment(name,mac,version) values(?,?,?)",
                    new Object[]{equipmentModel.getName(), equipmentModel.getMac(), equipmentModel.getVersion()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * The int id is concatenated into the statement text. An id with no row deletes nothing and
     * still returns true, because execSQL does not report affected rows.
     */
    public boolean deleteEquipmentById(int id) {
        String ssql = "delete from equipment where id = " + id;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Returns all rows with no filter and no ordering clause. An empty table gives an empty list,
     * not null. Query exceptions are not caught here, so they reach the caller.
     */
    public List<EquipmentModel> queryEquipments() {
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery("select * from equipment ", null);
        List<EquipmentModel> equipmentModels = new ArrayList<>();
        while (cursor.moveToNext()) {
            EquipmentModel model = new EquipmentModel();
            model.setId(cursor.getInt(0));
            model.setName(cursor.getString(1));
            model.setMac(cursor.getString(2));
            model.setVersion(cursor.getString(3));
            equipmentModels.add(model);
        }
        cursor.close();
        dbs.close();
        return equipmentModels;
    }

    /**
     * Returns true when at least one row has this mac. The loop walks the whole cursor even after
     * the first hit. String.valueOf turns a null mac into the text "null", which matches only rows
     * storing that literal.
     */
    public boolean queryEquipmentByMac(String mac) {
        String ssql = "select * from equipment where mac = ?";
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery(ssql, new String[]{String.valueOf(mac)});
        boolean isExist = false;
        while (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        dbs.close();
        return isExist;
    }

    /**
     * Renames every row with this mac, including duplicates left by repeated addEquipment calls.
     * It still returns true when no row matches.
     */
    public boolean updateEquipmentByMac(String mac, String name) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update equipment set name = ? where mac = ?", new Object[]{name, mac});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * The mac stored here is the filter queryV1Alarms uses, so an alarm saved with a different mac
     * will not appear for its device.
     */
    public boolean addV1Alarm(V1AlarmModel v1AlarmModel) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("insert into v1_alarm(time,day,light,mac) values(?,?,?,?)",
                    new Object[]{v1AlarmModel.getTime(), v1AlarmModel.getDay(), v1AlarmModel.getLight(), v1AlarmModel.getMac()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Updates by id and leaves mac unchanged, so the model needs the id read back from
     * queryV1Alarms. An id with no row changes nothing yet still returns true.
     */
    public boolean updateV1AlarmById(V1AlarmModel v1AlarmModel) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update v1_alarm set time = ?,day = ?,light = ? where id = ?",
                    new Object[]{v1AlarmModel.getTime(), v1AlarmModel.getDay(), v1AlarmModel.getLight(), v1AlarmModel.getId()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Works like deleteEquipmentById: the id is concatenated into the statement, and a missing row
     * still counts as success.
     */
    public boolean deleteV1AlarmById(int id) {
        String ssql = "delete from v1_alarm where id = " + id;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Reads columns 0 to 3 by position. Column 4 is only the filter, so mac is not set on the
     * returned models.
     */
    public List<V1AlarmModel> queryV1Alarms(String mac) {
        String ssql = "select * from v1_alarm where mac = ?";
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery(ssql, new String[]{String.valueOf(mac)});
        List<V1AlarmModel> v1AlarmModels = new ArrayList<>();
        while (cursor.moveToNext()) {
            V1AlarmModel model = new V1AlarmModel();
            model.setId(cursor.getInt(0));
            model.setTime(cursor.getString(1));
            model.setDay(cursor.getString(2));
            model.setLight(cursor.getInt(3));
            v1AlarmModels.add(model);
        }
        cursor.close();
        dbs.close();
        return v1AlarmModels;
    }

    /**
     * light and temperature go into columns declared integer, yet queryV2Alarms reads them back as
     * strings.
     */
    public boolean addV2Alarm(V2AlarmModel v2AlarmModel) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("insert into v2_alarm(time,day,light,temperature,mac) values(?,?,?,?,?)",
                    new Object[]{v2AlarmModel.getTime(), v2AlarmModel.getDay(), v2AlarmModel.getLight(), v2AlarmModel.getTemperature(), v2AlarmModel.getMac()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Matches on id only. mac keeps its inserted value, so an alarm cannot be moved to another
     * device through this method.
     */
    public boolean updateV2AlarmById(V2AlarmModel v2AlarmModel) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update v2_alarm set time = ?,day = ?,light = ?,temperature = ? where id = ?",
                    new Object[]{v2AlarmModel.getTime(), v2AlarmModel.getDay(), v2AlarmModel.getLight(), v2AlarmModel.getTemperature(), v2AlarmModel.getId()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * An id with no matching row still returns true, because the delete result is not checked.
     */
    public boolean deleteV2AlarmById(int id) {
        String ssql = "delete from v2_alarm where id = " + id;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }


    /**
     * getString on the light and temperature columns returns stored integers as decimal text; for
     * example, a light of 80 comes back as "80". Column 5, mac, is not copied into the models.
     */
    public List<V2AlarmModel> queryV2Alarms(String mac) {
        String ssql = "select * from v2_alarm where mac = ?";
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery(ssql, new String[]{String.valueOf(mac)});
        List<V2AlarmModel> v2AlarmModels = new ArrayList<>();
        while (cursor.moveToNext()) {
            V2AlarmModel model = new V2AlarmModel();
            model.setId(cursor.getInt(0));
            model.setTime(cursor.getString(1));
            model.setDay(cursor.getString(2));
            model.setLight(cursor.getString(3));
            model.setTemperature(cursor.getString(4));
            v2AlarmModels.add(model);
        }
        cursor.close();
        dbs.close();
        return v2AlarmModels;
    }

    /**
     * The scene value is bound as given, and mac becomes the key used by queryV2Scene and
     * deleteV2SceneByMac.
     */
    public boolean addV2Scene(SceneSqlModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("insert into v2_scene(time,day,scene,mac) values(?,?,?,?)",
                    new Object[]{model.getTime(), model.getDay(), model.getScene(), model.getMac()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Changes time, day and scene for one id and leaves mac as inserted.
     */
    public boolean updateV2SceneById(SceneSqlModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update v2_scene set time = ?,day = ?,scene = ? where id = ?",
                    new Object[]{model.getTime(), model.getDay(), model.getScene(), model.getId()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * The concatenated int id works the same way as in the other delete-by-id methods.
     */
    public boolean deleteV2SceneById(int id) {
        String ssql = "delete from v2_scene where id = " + id;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Reads id, time, day and scene by position. Column 4, mac, is used only as the filter.
     */
    public List<SceneSqlModel> queryV2Scene(String mac) {
        String ssql = "select * from v2_scene where mac = ?";
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery(ssql, new String[]{String.valueOf(mac)});
        List<SceneSqlModel> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            SceneSqlModel model = new SceneSqlModel();
            model.setId(cursor.getInt(0));
            model.setTime(cursor.getString(1));
            model.setDay(cursor.getString(2));
            model.setScene(cursor.getInt(3));
            models.add(model);
        }
        cursor.close();
        dbs.close();
        return models;
    }

    /**
     * Has no filter, so it returns the 120 seeded rows plus any rows added later, in no declared
     * order.
     */
    public List<SceneSettingModel> queryAllSceneSetting() {
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery("select * from scene_setting ", null);
        List<SceneSettingModel> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            SceneSettingModel model = new SceneSettingModel();
            model.setId(cursor.getInt(0));
            model.setGroupId(cursor.getInt(1));
            model.setNumid(cursor.getInt(2));
            model.setLight(cursor.getString(3));
            model.setTemperature(cursor.getString(4));
            models.add(model);
        }
        cursor.close();
        dbs.close();
        return models;
    }

    /**
     * Keyed by the autoincrement id, which changes after initData reseeds. An id read before a
     * reset therefore matches no row, and true is still returned.
     */
    public boolean updateSceneSettingById(SceneSettingModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update scene_setting set light = ?,temperature = ? where id = ?",
                    new Object[]{model.getLight(), model.getTemperature(), model.getId()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }


    /**
     * Writes light and temperature to every row matching the group and numid pair, which in the
     * seed grid is one row, such as group 9 with numid 254. A pair outside the grid, such as group
     * 11, changes nothing and still returns true.
     */
    public boolean updateSceneSettingByGroupAndnum(SceneSettingModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update scene_setting set light = ?,temperature = ? where groupid = ? and numid = ?",
                    new Object[]{model.getLight(), model.getTemperature(), model.getGroupId(), model.getNumid()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * initData reseeds through this method, one handle per row. Nothing here prevents duplicate
     * group and numid pairs.
     */
    public boolean addSceneSetting(SceneSettingModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("insert into scene_setting(groupid,numid,light,temperature) values(?,?,?,?)",
                    new Object[]{model.getGroupId(), model.getNumid(), model.getLight(), model.getTemperature()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Maps columns by position: index 3 is switch, the last column of jdq_setting.
     */
    public List<JdqSettingModel> queryAllJdqSetting() {
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery("select * from jdq_setting ", null);
        List<JdqSettingModel> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            JdqSettingModel model = new JdqSettingModel();
            model.setId(cursor.getInt(0));
            model.setGroupId(cursor.getInt(1));
            model.setNumid(cursor.getInt(2));
            model.setSwitchValue(cursor.getInt(3));
            models.add(model);
        }
        cursor.close();
        dbs.close();
        return models;
    }


    /**
     * Matches on the pair rather than the id, so it keeps working after initData reseeds with new
     * ids.
     */
    public boolean updateJdqSettingByGroupAndnum(JdqSettingModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update jdq_setting set switch = ? where groupid = ? and numid = ?",
                    new Object[]{model.getSwitchValue(), model.getGroupId(), model.getNumid()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Like addSceneSetting, it opens and closes its own handle on every call.
     */
    public boolean addJdqSetting(JdqSettingModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("insert into jdq_setting(groupid,numid,switch) values(?,?,?)",
                    new Object[]{model.getGroupId(), model.getNumid(), model.getSwitchValue()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Returns only this device's rows. A null mac matches rows holding the text "null", for the
     * reason given in queryEquipmentByMac.
     */
    public List<FastModel> queryAllFastModel(String mac) {
        String ssql = "select * from fast_model where mac = ?";
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery(ssql, new String[]{String.valueOf(mac)});
        List<FastModel> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            FastModel model = new FastModel();
            model.setId(cursor.getInt(0));
            model.setGroupId(cursor.getInt(1));
            model.setSwitchValue(cursor.getInt(2));
            model.setMac(cursor.getString(3));
            models.add(model);
        }
        cursor.close();
        dbs.close();
        return models;
    }

    /**
     * No check stops two rows for the same device and group.
     */
    public boolean addFastModel(FastModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("insert into fast_model(groupid,switch,mac) values(?,?,?)",
                    new Object[]{model.getGroupId(), model.getSwitchValue(), model.getMac()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Updates only the switch column, so groupid and mac stay as inserted.
     */
    public boolean updateFastModelById(FastModel model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("update fast_model set switch = ? where  id= ?",
                    new Object[]{model.getSwitchValue(), model.getId()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }


    /**
     * Removes every fast model for one device. deleteV2AlarmByMac and deleteV2SceneByMac do the
     * same for their tables, while v1_alarm and equipment rows are removed only by id.
     */
    public boolean deleteFastModelByMac(String mac) {
        String ssql = "delete from fast_model where mac = ?";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql, new Object[]{String.valueOf(mac)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Clears all v2 alarms for the mac and returns true even when none existed.
     */
    public boolean deleteV2AlarmByMac(String mac) {
        String ssql = "delete from v2_alarm where mac = ?";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql, new Object[]{String.valueOf(mac)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }

    /**
     * Clears all v2 scenes for the mac, with the same result rule as the other by-mac deletes.
     */
    public boolean deleteV2SceneByMac(String mac) {
        String ssql = "delete from v2_scene where mac = ?";

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql, new Object[]{String.valueOf(mac)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }


    /**
     * Maps column 0 to id and column 1 to name; an empty table gives an empty list.
     */
    public List<SceneTemplateModel> queryAllSceneTemplate() {
        SQLiteDatabase dbs = getReadableDatabase();
        Cursor cursor = dbs.rawQuery("select * from scene_template ", null);
        List<SceneTemplateModel> sceneTemplateModels = new ArrayList<>();
        while (cursor.moveToNext()) {
            SceneTemplateModel model = new SceneTemplateModel();
            model.setId(cursor.getInt(0));
            model.setName(cursor.getString(1));
            sceneTemplateModels.add(model);
        }
        cursor.close();
        dbs.close();
        return sceneTemplateModels;
    }

    /**
     * Like the other by-id deletes, a missing id still returns true.
     */
    public boolean deleteSceneTemplateById(int id) {
        String ssql = "delete from scene_template where id = " + id;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(ssql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }
}
