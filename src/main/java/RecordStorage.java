import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Ultility class to acces record store
 *
 */
public final class RecordStorage {
	public static RecordStore dataStore = null;
	public static String dataStoreName = "store";
	public static RecordStore indexStore = null;
	public static String indexStoreName = "indexDB";
	public static String emptyValue = "EMPTY";

	/** Private method: Read an array of bytes with a definite key */
	private synchronized static byte[] readBytes(String key) {
		// A missing key or any store error returns the bytes of emptyValue, so callers cannot tell
		// an error from a missing key or from a stored "EMPTY" value.
		byte[] b = emptyValue.getBytes();
		try{
			dataStore = RecordStore.openRecordStore(dataStoreName, true);

			// findRecordId opens and closes indexStore itself, so the data store stays open around
			// it.
			int id = findRecordId(key);

			if (id != -1) {
				b = dataStore.getRecord(id);//read data
			}
			dataStore.closeRecordStore();

		}catch(Exception e){

		}
		return b;
	}//end of readBytes(String)
	/**
	 * Read a string from store
	 * @param key: key corresponding to the value to read
	 * @return Corresponding value in storage
	 */
	public static String readString(String key){
		return new String(readBytes(key));

	}//end of readString(String)
	/** Write an arry of bytes with a definite key */
	private synchronized static boolean writeBytes(String key, byte[] data) {

		int recId = 0;
		try {
			dataStore = RecordStore.openRecordStore(dataStoreName, true);
			recId = findRecordId(key);
			// Record ids start at 1, so only a positive id means the key is already indexed.
			if(recId > 0) {//key found => update record
				//overwrite data
				dataStore.setRecord(recId, data, 0, data.length);
			} else {//key does not exist => add new
				//Write data store
				recId = dataStore.addRecord(data, 0, data.length);
				//Write index store
				byte[] indexvalue = concatBytes(Integer.toString(recId).getBytes(), key.getBytes());

				indexStore = RecordStore.openRecordStore(indexStoreName, true);
				indexStore.addRecord(indexvalue, 0, indexvalue.length);
				indexStore.closeRecordStore();
			}
			dataStore.closeRecordStore();

			return true;

		} catch (Exception ex) {

			// A failed write still closes the data store it opened.
			try {
				dataStore.closeRecordStore();
			} catch (Exception e) {
			}
			return false;

		}

	}//end of writeBytes
	/**
	 * Writes a string in rms store
	 * @param key: Corresponding key
	 * @param value: String to write
	 * @return True if write operation successful
	 */
	public synchronized static boolean writeString(String key, String value) {

		return writeBytes(key, value.getBytes());

	}//end of writeString(String)
	/** 
	 * Remove a record from data base
	 * @param key: Key corresponding to the record to be removed 
	 */
	public synchronized static void removeByKey(String key) {
		RecordEnumeration re;

		try {
			dataStore = RecordStore.openRecordStore(dataStoreName, true);
			int recId = findRecordId(key);

			if (recId > 0){	//data found

				dataStore.deleteRecord(recId);	//remove data

				indexStore = RecordStore.openRecordStore(indexStoreName, true);

				re = indexStore.enumerateRecords(null, null, false);

				while (re.hasNextElement()) {
					int rid = re.nextRecordId();				
					byte[] value = indexStore.getRecord(rid);

					String data = new String(value); 

					// Only the index entry of exactly this key is deleted.
					if (isEntryOf(data, key)){

						indexStore.deleteRecord(rid);
					}
				}
				re.destroy();
				indexStore.closeRecordStore();

			}

			dataStore.closeRecordStore();

		} catch (Exception ex) {


		}
	}//end of removeByKey(String)
	/** Private method: True if an index entry is a record id's digits followed by exactly the key */
	private static boolean isEntryOf(String entry, String key) {
		int idLength = entry.length() - key.length();
		if (idLength <= 0 || !entry.endsWith(key)) {
			return false;
		}
		for (int z = 0; z < idLength; ++z) {
			if (entry.charAt(z) < '0' || entry.charAt(z) > '9') {
				return false;
			}
		}
		return true;
	}//end of isEntryOf(String, String)
	/** Private method: Find a record id with a definite key */
	private synchronized static int findRecordId(String s) {

		int rec = -1; 
		RecordEnumeration re;

		try {

			indexStore = RecordStore.openRecordStore(indexStoreName, true);

			re = indexStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {

				byte[] b = re.nextRecord();

				String value = new String(b);

				// The entry of exactly the key s: the digits before it are the id.
				if (isEntryOf(value, s)){

					rec = Integer.parseInt(value.substring(0, value.length() - s.length()));


				}
			}
			re.destroy();
			indexStore.closeRecordStore();

		} catch(Exception ex) {

		}
		return rec;

	}//end of findRecordId(String)
	/**
	 * Return all keys containing a definite string
	 * @param s: string to find
	 * @return Corresponding keys in a string array
	 */
	public synchronized static String[] listKeys(String s) {

		RecordEnumeration re;

		String x[] = null;

		try {

			indexStore = RecordStore.openRecordStore(indexStoreName, true);
			re = indexStore.enumerateRecords(null, null, false);

			int n = indexStore.getNumRecords();

			String d[] = new String[n];

			int k = 0;

			while (re.hasNextElement()) {			

				byte[] value = re.nextRecord();

				String data = new String(value);
				int i = data.indexOf(s);
				if (i != -1){
					//cho nay mac dinh index la so!

					//Index record format: record id digits followed by the key

					//Filter indexnumber
					int ind = 0;
					char[] dataChar = data.toCharArray();
					// Finds the first non-digit, which starts the key.
					for (int z=0; z<dataChar.length; ++z){
						if ( dataChar[z]<'0' || dataChar[z] >'9'){
							ind=z;
							break;
						}
					}

					//end filter Indexnumber
					d[k] = data.substring(ind);				
					k++;
				}

			}

			// No match returns a one-element array holding emptyValue, never an empty array.
			if (k == 0) {
				x = new String[1];      // no data found
				x[0] = emptyValue;
			} else {
				int t = 0;
				for (int m=0; m<d.length; ++m){
					if (d[m] != null){
						++t;
					}
				}
				// Matches fill d from index 0 without gaps, so copying the first t entries keeps
				// them all.
				x = new String[t];			
				for (int l=0; l < x.length; l++) {
					if (d[l] != null){
						x[l] = d[l];
					}
				}
			}
			re.destroy();
			indexStore.closeRecordStore();

		} catch (Exception ex) {

		}
		return x;

	}//end of listKeys(String)
	/** Remove all records */
	public synchronized static void clearAll(){
		try{
			// The index store is deleted first; an exception there skips deleting the data store.
			RecordStore.deleteRecordStore(indexStoreName);
			RecordStore.deleteRecordStore(dataStoreName);

		} catch (Exception e){

		}

	}//end of clearAll()
	/** Private method: Append 2 array of bytes */
	private static byte[] concatBytes(byte[] b1, byte[] b2) {

		byte[] b3 = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, b3, 0, b1.length);
		System.arraycopy(b2, 0, b3, b1.length, b2.length);
		return b3;

	}//end of concatBytes(byte[], byte[])
	/**
	 * Check if a value exists in data base
	 * @param key: key corresponding to the value to check
	 * @return True if a value already exists
	 */
	public static boolean exists(String key){
		// A stored value equal to "EMPTY" also counts as absent.
		if (readString(key).equals(RecordStorage.emptyValue)){
			return false;
		}

		return true;
	}//end of exists(String)
}//end of recordStorage
