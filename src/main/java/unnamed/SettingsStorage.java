/*
 * Persists settings in the record store "db_set" as one 8-byte record, and provides helpers that
 * keep one byte array per named store. saveSettings serializes the Theme fields, and
 * writeSettingsRecord then overwrites the store's first record or adds one. loadSettings starts
 * from Theme's defaults, overlays what it reads, and deletes a store it cannot read. Store errors
 * are printed, ignored or turned into return codes, and each method that opens a store closes it
 * in a finally block.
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

public final class SettingsStorage {
  /**
   * Writes seven booleans and then one byte, 8 bytes in all. loadSettings reads them back in
   * exactly this order, so add or reorder fields in both places together. soundType is not
   * stored.
   */
  public final void saveSettings(Theme settings) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bos);
    try {
      os.writeBoolean(settings.rememberLogin);
      os.writeBoolean(settings.autoSignIn);
      os.writeBoolean(settings.signInInvisible);
      os.writeBoolean(settings.vibrate);
      os.writeBoolean(settings.playSound);
      os.writeBoolean(settings.flashBacklight);
      os.writeBoolean(settings.smallFont);
      os.writeByte(settings.themeIndex);
      os.flush();

      writeSettingsRecord(bos.toByteArray());
    } catch (IOException e) {
      // An I/O failure skips the write and leaves the stored record unchanged.
      e.printStackTrace();
    }
  }

  /**
   * Synchronized so that two saves cannot both find the store empty and each add a record.
   */
  private static synchronized void writeSettingsRecord(byte[] blob) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("db_set", true);
      // Only the first record returned by the enumeration is updated, so saveSettings never adds a
      // second record once one exists.
      RecordEnumeration en = rs.enumerateRecords(null, null, false);
      if (en.hasNextElement()) {
        int id = en.nextRecordId();
        rs.setRecord(id, blob, 0, blob.length);
      } else {
        rs.addRecord(blob, 0, blob.length);
      }
    } catch (RecordStoreFullException e) {
      e.printStackTrace();
    } catch (RecordStoreNotFoundException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } finally {
      if (rs != null)
        try {
          rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
  }

  public static Theme loadSettings() {
    Theme settings = new Theme();
    RecordStore rs = null;
    try {
      // Opened without create, so loading never makes an empty store; a missing store is ignored
      // and the defaults are returned.
      rs = RecordStore.openRecordStore("db_set", false);
      RecordEnumeration en = rs.enumerateRecords(null, null, false);
      if (en.hasNextElement()) {
        int id = en.nextRecordId();
        byte[] blob = rs.getRecord(id);
        ByteArrayInputStream bas = new ByteArrayInputStream(blob);
        DataInputStream in = new DataInputStream(bas);
        try {
          settings.rememberLogin = in.readBoolean();
          settings.autoSignIn = in.readBoolean();
          settings.signInInvisible = in.readBoolean();
          settings.vibrate = in.readBoolean();
          settings.playSound = in.readBoolean();
          settings.flashBacklight = in.readBoolean();
          settings.smallFont = in.readBoolean();
          // A record shorter than 8 bytes fails part way through. For example, a 5-byte record
          // sets the first five booleans, smallFont and themeIndex keep their defaults, and then
          // the store is deleted.
          settings.themeIndex = in.readByte();
        } catch (Exception e) {
          // Unreadable settings record: drop the whole store
          e.printStackTrace();
          // The store is closed first because deleteRecordStore fails on a store that is still
          // open.
          if (rs != null) {
            rs.closeRecordStore();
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
      if (rs != null)
        try {
          rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
    return settings;
  }

  /**
   * Deleting a store that does not exist is not treated as an error.
   */
  public static void deleteStore(String storeName) {
    try {
      RecordStore.deleteRecordStore(storeName);
    } catch (RecordStoreNotFoundException e) {
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the store with a new one that holds data as its only record, so readRecordStore finds
   * it as record 1. A null array is stored as an empty record. Returns the store size in bytes
   * from getSize, -2 when storage is full, or -1 on other store errors.
   */
  public static int writeRecordStore(byte[] data, String storeName) {
    RecordStore store = null;
    int result;
    try {
      if (data == null) {
        data = new byte[0];
      }

      deleteStore(storeName);
      store = RecordStore.openRecordStore(storeName, true);
      store.addRecord(data, 0, data.length);
      result = store.getSize();
      store.closeRecordStore();
      if (result < 0) {
        deleteStore(storeName);
      }
    } catch (RecordStoreFullException e) {
      result = -2;
    } catch (RecordStoreException e) {
      result = -1;
    } finally {
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (Exception e) {
        }
      }
    }
    return result;
  }

  public static synchronized byte[] readRecordStore(String storeName) {
    RecordStore store = null;
    boolean deleteIfEmpty = true;
    byte[] result = null;
    try {
      store = RecordStore.openRecordStore(storeName, false);
      if (store.getNumRecords() > 0) {
        // Record 1 is the id that writeRecordStore's freshly created store gives its record. A
        // record with no data reads back as null, so the store is then deleted below.
        result = store.getRecord(1);
      }
      store.closeRecordStore();
    } catch (RecordStoreFullException e) {
      e.printStackTrace();
      deleteIfEmpty = false;
    } catch (RecordStoreNotFoundException e) {
      deleteIfEmpty = false;
      result = null;
    } catch (RecordStoreException e) {
      e.printStackTrace();
      deleteIfEmpty = false;
      result = null;
    } finally {
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (Exception e) {
        }
      }
    }
    // An empty store that opened without errors is removed
    if ((result == null) && (deleteIfEmpty)) {
      deleteStore(storeName);
    }
    return result;
  }
}
