/*
 * Stores a single birth date as a millisecond long under the record name "Biorhythyms", with a
 * presence check, a load that returns null on any failure and a save that only logs errors.
 */
import java.util.Date;

public final class DateStore {
    
    public static boolean hasStoredBirthDate() {
        if (RecordStoreUtil.exists("Biorhythyms")) {
            return true;
        }
        return false;
    }
    
    public static Date loadBirthDate() {
        Date d = null;
        try {            
            d = new Date(RecordStoreUtil.readLong(RecordStoreUtil.loadBytes("Biorhythyms")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }
    
    public static void saveBirthDate(Date date) {
        try {
            RecordStoreUtil.saveLong(date.getTime(), "Biorhythyms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
