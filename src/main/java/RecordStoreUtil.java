/*
 * Keeps one value per named record store, in record 1. saveLong and saveBoolean encode the value
 * with DataOutputStream and pass the bytes to saveBytes, which updates record 1 or adds it when it
 * is missing. loadBytes returns the bytes of record 1 or null, and readLong decodes them. RMS
 * failures come back as RecordStoreException messages that carry the store name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtil
{
  private static void saveBytes(byte[] data, String name)
    throws RecordStoreException
  {
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(name, true);
      // Updating record 1 is tried first. A store without record 1 throws
      // InvalidRecordIDException, handled below by adding the record; the first record added to a
      // new store gets ID 1.
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (InvalidRecordIDException e)
    {
      // No first record yet, so add it
      try
      {
        // The store is opened a second time before the first open is closed. RMS counts opens per
        // store, so the close below and the one in finally together balance both.
        store = RecordStore.openRecordStore(name, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
      }
      catch (RecordStoreFullException e1)
      {
        throw new RecordStoreException("RecordStore full trying to save " + name + "\n\n" + e1.toString());
      }
      catch (RecordStoreNotFoundException e1)
      {
        throw new RecordStoreException("RecordStore not found trying to save " + name + "\n\n" + e1.toString());
      }
      catch (RecordStoreNotOpenException e1)
      {
        throw new RecordStoreException("RecordStore not open trying to save " + name + "\n\n" + e1.toString());
      }
      finally
      {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e1)
        {
          e1.printStackTrace();
        }
      }
    }
    catch (RecordStoreFullException e)
    {
      if (store != null) {
        store.closeRecordStore();
      }
      // Messages say "update" when setRecord failed and "save" when addRecord failed.
      throw new RecordStoreException("RecordStore full trying to update " + name + "\n\n" + e.toString());
    }
    catch (RecordStoreNotFoundException e)
    {
      throw new RecordStoreException("RecordStore not found trying to update " + name + "\n\n" + e.toString());
    }
    catch (RecordStoreNotOpenException e)
    {
      throw new RecordStoreException("RecordStore not open trying to update " + name + "\n\n" + e.toString());
    }
  }
  
  public static void saveLong(long value, String name)
    throws IOException, RecordStoreException
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try
    {
      // writeLong emits 8 big-endian bytes, the layout readLong expects.
      dataStream.writeLong(value);
      saveBytes(byteStream.toByteArray(), name);
    }
    catch (RecordStoreException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw e;
    }
  }
  
  public static void saveBoolean(boolean value, String name)
    throws IOException, RecordStoreException
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try
    {
      // writeBoolean emits one byte, 1 for true and 0 for false.
      dataStream.writeBoolean(value);
      saveBytes(byteStream.toByteArray(), name);
    }
    catch (RecordStoreException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw e;
    }
  }
  
  public static byte[] loadBytes(String name)
    throws RecordStoreException
  {
    byte[] data = null;
    RecordStore store = null;
    try
    {
      // Because create is true, an unknown name yields a new empty store and a null result rather
      // than an exception.
      store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() > 0) {
        data = store.getRecord(1);
      }
      store.closeRecordStore();
    }
    catch (RecordStoreException e)
    {
      try
      {
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (RecordStoreException e1)
      {
        throw e1;
      }
      throw e;
    }
    return data;
  }
  
  public static boolean exists(String name)
  {
    // listRecordStores returns null when this MIDlet suite owns no stores.
    String[] names = RecordStore.listRecordStores();
    if (names == null) {
      return false;
    }
    int i = 0;
    while (i < names.length)
    {
      if (names[i].equals(name)) {
        return true;
      }
      i++;
    }
    return false;
  }
  
  public static long readLong(byte[] data)
    throws IOException
  {
    // Null input, which loadBytes returns for an empty store, reads as 0. Fewer than 8 bytes make
    // readLong throw an EOFException.
    if (data == null) {
      return 0L;
    }
    long l = 0L;
    DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
    try
    {
      l = dataStream.readLong();
    }
    catch (IOException e)
    {
      throw e;
    }
    return l;
  }
}
