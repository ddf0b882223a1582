/*
 * Wraps a MIDP RecordStore so the game can keep strings, each written with writeUTF into its own
 * record and read back with readUTF. A caller opens a store by name, reads or adds records, and
 * closes it. The static deleteStore drops a whole store, so the next add starts at record ID 1.
 * Errors are printed or swallowed rather than thrown, and reads signal a failure by returning an
 * empty string.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveStore {
    private RecordStore store = null;
    private RecordEnumeration enumeration;

    private int unused;
    private int lastId;
    private byte[] data;
    private String recordName;
    private String storeName;
    public int[] values;
    public int count = 0;
    public String[] names;
    
    public SaveStore(){
    }
    
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            System.out.println(storeName + " - " + e.getMessage());
        }
    }
    /**
     * Creates the store if it is missing; returns false when it can't be opened or created.
     */
    public boolean open(String storeName) {
        this.storeName = storeName;
        boolean ret = true;
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException e) {
            System.out.println("open " + storeName + " error:" +e.getMessage());
            ret = false;
        }
        return ret;
    }
    public void close() {
        try {
            store.closeRecordStore();
        } catch(RecordStoreNotOpenException nopen_e) {
            //don't report
        } catch (RecordStoreException e) {
            System.out.println("close " + storeName + " error:" +e.getMessage());
        }
    }
    /**
     * Returns -1 when the store is not open.
     */
    public int getCount() {
        int recCount = -1;
        try {
            recCount = store.getNumRecords();
        } catch(RecordStoreNotOpenException e) {
            System.out.println("getNumRecord error:" +e.getMessage());
        }
        return recCount;
    }
    /**
     * Returns the new record's ID. If writing fails, the previous lastId is returned unchanged,
     * which is 0 before any success.
     */
    public int addRecord(String str) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bo);

        try {
            os.writeUTF(str);
            byte[] bs = bo.toByteArray();
            lastId = store.addRecord(bs, 0, bs.length);
        } catch(Exception e) {}

        return lastId;
    }
    /**
     * Replaces record num; returns num on success or -1 on any failure.
     */
    public int setRecord(int num,String str) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bo);

        try {
            os.writeUTF(str);
            byte[] bs = bo.toByteArray();
            store.setRecord(num, bs, 0, bs.length);
        } catch(Exception e) { return -1; }

        return num;
    }
    /**
     * Record IDs start at 1. A missing record, a closed store or unreadable data each give an
     * empty string.
     */
    public String readRecord(int num) {
        String retstr = "";
        try {
            data = store.getRecord(num);
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(in);
            retstr = dis.readUTF();
        } catch (Exception e) {}
        return retstr;
    }
}
