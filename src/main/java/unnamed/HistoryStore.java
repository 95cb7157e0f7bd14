/*
 * Persists app data in MIDP record stores: one settings record in "db_set", whole-store byte blobs
 * under names the caller picks, and a key/value history in "dbch". Settings are packed with
 * DataOutputStream and unpacked with DataInputStream in the same field order, so saveSettings and
 * loadSettings must change together. Every method opens its store, does its work and closes it in
 * a finally block. Most failures are printed and swallowed rather than thrown. History removal and
 * trimming run on their own threads, so callers return before any record is gone.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class HistoryStore {
    /**
     * Packs the settings into nine bytes: eight one-byte booleans plus the level byte, in the
     * exact order loadSettings reads them back. Reordering or inserting a field here without doing
     * the same there shifts every later value.
     */
    public final void saveSettings(Theme settings) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(settings.rememberLogin);
            out.writeBoolean(settings.autoSignIn);
            out.writeBoolean(settings.signInInvisible);
            out.writeBoolean(settings.vibrate);
            out.writeBoolean(settings.playSound);
            out.writeBoolean(settings.flashBacklight);
            out.writeBoolean(settings.smallFont);
            out.writeByte(settings.themeIndex);
            out.writeBoolean(settings.historyEnabled);
            out.flush();
            writeSettingsRecord(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps "db_set" at one record by overwriting the first enumerated record in place, and adds a
     * record only when the store is empty. It is synchronized on the class so two saves cannot
     * both see an empty store and each add a record.
     */
    private static synchronized void writeSettingsRecord(byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("db_set", true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try { store.closeRecordStore(); } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Returns a fresh Theme with its defaults when the store is missing, empty or fails to open.
     * When the stored bytes are short or unreadable, fields read before the failure keep their
     * loaded values and later fields keep their defaults. The store is then deleted, so the next
     * save starts from an empty store.
     */
    public static Theme loadSettings() {
        Theme settings = new Theme();
        RecordStore store = null;
        try {
            // Opened without create, so loading never makes an empty store; a missing store lands
            // in the RecordStoreNotFoundException catch, which prints nothing.
            store = RecordStore.openRecordStore("db_set", false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                byte[] record = store.getRecord(records.nextRecordId());
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                try {
                    settings.rememberLogin = in.readBoolean();
                    settings.autoSignIn = in.readBoolean();
                    settings.signInInvisible = in.readBoolean();
                    settings.vibrate = in.readBoolean();
                    settings.playSound = in.readBoolean();
                    settings.flashBacklight = in.readBoolean();
                    settings.smallFont = in.readBoolean();
                    settings.themeIndex = in.readByte();
                    settings.historyEnabled = in.readBoolean();
                } catch (Exception e) {
                    // Unreadable settings record: drop the whole store
                    e.printStackTrace();
                    if (store != null) {
                        // Closed before deletion because RMS refuses to delete a store that this
                        // MIDlet still has open.
                        store.closeRecordStore();
                    }
                    deleteStore("db_set");
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try { store.closeRecordStore(); } catch (Exception ignored) { }
            }
        }
        return settings;
    }

    /**
     * A store that does not exist is ignored without printing; other RMS errors are only printed.
     */
    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the named store with a single record: the old store is deleted and then recreated,
     * so the new record is the first one and readStore can fetch it by id 1. Returns the store
     * size in bytes from getSize, -2 when device storage is full, or -1 for any other RMS error.
     */
    public static int writeStore(byte[] data, String name) {
        RecordStore store = null;
        try {
            if (data == null) {
                // A null payload is stored as a zero-length record, which readStore later reads as
                // null and then removes.
                data = new byte[0];
            }
            deleteStore(name);
            store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
            int size = store.getSize();
            store.closeRecordStore();
            if (size < 0) {
                deleteStore(name);
            }
            return size;
        } catch (RecordStoreFullException e) {
            return -2;
        } catch (RecordStoreException e) {
            return -1;
        } finally {
            if (store != null) {
                try { store.closeRecordStore(); } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Returns the first record of the named store, or null when the store is missing, empty or
     * unreadable. The opened flag records whether the open succeeded, so only a store that exists
     * but yields no data is deleted; a store that could not be opened is left alone.
     */
    public static synchronized byte[] readStore(String name) {
        byte[] data = null;
        RecordStore store = null;
        boolean opened = true;
        try {
            store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0) {
                // Record id 1 is the first id RMS gives out in a new store, which matches
                // writeStore's delete-then-add; getRecord returns null for a zero-length record,
                // so data can still be null here.
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            opened = false;
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            opened = false;
            data = null;
        } catch (RecordStoreException e) {
            opened = false;
            data = null;
            e.printStackTrace();
        } finally {
            if (store != null) {
                try { store.closeRecordStore(); } catch (Exception ignored) { }
            }
        }
        // A store that opened but holds no data is removed
        if ((data == null) && opened) {
            deleteStore(name);
        }
        return data;
    }

    /**
     * Appends one record to "dbch" holding the key and then the value as two writeUTF strings;
     * repeated keys become separate records. Returns false only when the store is full, after
     * starting a background trim. I/O and other RMS failures are printed and still return true.
     */
    public static synchronized boolean addEntry(String key, String value) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            store = RecordStore.openRecordStore("dbch", true);
            store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
            bytes.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } catch (RecordStoreFullException e) {
            trimEntries();
            return false;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return true;
        } finally {
            if (store != null) {
                try { store.closeRecordStore(); } catch (Exception ignored) { }
            }
        }
        return true;
    }

    /**
     * Collects the values of all records that EntryFilter accepts for key, in enumeration order.
     * Returns null for a null or empty key, a missing store or no matching records. If reading
     * stops partway, the slots not yet filled stay null.
     */
    public static synchronized String[] listEntries(String key) {
        if ((key == null) || (key.length() == 0)) {
            return null;
        }
        RecordStore store = null;
        String[] values = null;
        try {
            store = RecordStore.openRecordStore("dbch", false);
            RecordEnumeration records = store.enumerateRecords(new EntryFilter(key), null, false);
            int count = records.numRecords();
            if (count > 0) {
                values = new String[count];
            }
            int index = 0;
            while (records.hasNextElement() && index < count) {
                int recordId = records.nextRecordId();
                int recordSize = store.getRecordSize(recordId);
                byte[] record = new byte[recordSize];
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                // The stream wraps the array before getRecord fills it; ByteArrayInputStream reads
                // that same array without copying it, so the bytes copied in here are what readUTF
                // sees.
                store.getRecord(recordId, record, 0);
                // Skip the key, keep the stored value
                in.readUTF();
                values[index] = in.readUTF();
                ++index;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try { store.closeRecordStore(); } catch (Exception e) {e.printStackTrace();}
            }
        }
        return values;
    }

    /**
     * Removes every history record whose stored key equals targetKey, on a minimum-priority
     * background thread. The call therefore returns before any record is deleted, and a
     * listEntries made right after may still see them.
     */
    public static void deleteEntries(final String targetKey) {
        Thread worker;
        (worker = new Thread() {
            private final String key;
            {
                this.key = targetKey;
            }

            public final void run() {
                // The class lock, as addEntry and listEntries take it, keeps a read from closing the
                // store while this deletes.
                synchronized (HistoryStore.class) {
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore("dbch", false);
                    RecordEnumeration records = store.enumerateRecords(new EntryFilter(key), null, false);
                    while (records.hasNextElement()) {
                        int recordId = records.nextRecordId();
                        int recordSize = store.getRecordSize(recordId);
                        byte[] record = new byte[recordSize];
                        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                        DataInputStream in = new DataInputStream(bytes);
                        store.getRecord(recordId, record, 0);
                        String storedKey = in.readUTF();
                        // An exact equals on the first stored string decides deletion, even for
                        // records the filter already accepted.
                        if (storedKey.equals(this.key)) {
                            store.deleteRecord(recordId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (store != null) {
                        try { store.closeRecordStore(); } catch (Exception e) {e.printStackTrace();}
                    }
                }
                }
            }
        }).setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    /**
     * Deletes records by their position in an unordered enumeration: every position greater than
     * count - 50 is removed. With 100 records, positions 51 to 99 go and 51 records remain; with
     * 30 records, count - 50 is -20, so every record is deleted.
     */
    private static void trimEntries() {
        (new Thread() {
            public final void run() {
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore("dbch", false);
                    RecordEnumeration records = store.enumerateRecords(null, null, false);
                    int index = 0;
                    int count = records.numRecords();
                    while (records.hasNextElement()) {
                        int recordId = records.nextRecordId();
                        if (index > count - 50) {
                            store.deleteRecord(recordId);
                        }
                        ++index;
                    }
                } catch (RecordStoreNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (store != null) {
                        try { store.closeRecordStore(); } catch (Exception ignored) { }
                    }
                }
            }
        }).start();
    }
}
