/*
 * Keeps a ranked list of name and score pairs in an RMS record store. Each rank is one record, and
 * the record ID equals the 1-based position. Each record holds an int score followed by a
 * UTF-encoded name. insert finds where a score belongs, writes it there, and rewrites each later
 * entry one position lower. saveEntry refuses positions beyond maxEntries, which drops the
 * overflow. The caller must call close after each use.
 */
package app.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreStore {
	private RecordStore store=null;
	private String storeName;
	private boolean highestFirst;
	private int maxEntries;

	/**
	 * Creates the store if it does not exist yet. The caller must close it.
	 */
	public ScoreStore(String name, int maxEntries,boolean highestFirst) throws RecordStoreException
	{
		this.storeName = name; // store's name
		this.highestFirst = highestFirst;
		this.maxEntries = maxEntries;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
		}
		catch (RecordStoreException ex)
		{
			throw ex;
		}
	}

	/* exists()
	 * return true if the store exists
	 */
	public static boolean exists( final String name )
	{
		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore( name, false );
		}
		catch( RecordStoreException ex )
		{
			return false;
		}
		finally
		{
			if( store != null )
			{
				try
				{
					store.closeRecordStore();
				}
				catch( RecordStoreException ex2 )
				{
				}
			}
		}
		return true;
	}

	/* close()
	 * method: close this store
	 * return: none
	 */
	public void close()
	{
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch (RecordStoreException ex)
			{
			}
		}
	}

	// 1-based position the score would take in the given list of entries
	private int findPosition( final int score, Vector vector)
	{
		// With highestFirst set, the score goes before the first smaller entry, so the table runs
		// highest first and ties land after equal scores: [90,70,40] with 70 gives 3. An empty
		// list gives 1.
		int ret = 1;

		for (int i = 0; i < vector.size(); i++)
		{
			final ScoreEntry entry = (ScoreEntry)vector.elementAt(i);
			if (highestFirst)
			{
				if (entry.score < score)
					return ret;
			}
			else
			{
				if (entry.score > score)
					return ret;
			}
			ret++;
		}
		return ret;
	}

	/**
	 * Can return a value above maxEntries, for example 16 when 15 higher or equal entries exist.
	 */
	public int findRank( final int score )
	{
		return findPosition(score,readEntries(false));
	}

	/**
	 * Worked example: with [90,70,40], inserting 80 gives position 2. The method writes 80 at 2,
	 * then 70 at 3 and 40 at 4, and the last one is appended. When pos is above maxEntries,
	 * nothing is written.
	 */
	public void insert( final String name, final int score )
	{
		final Vector vector = readEntries(false);
		final int pos = findPosition(score, vector);

		if (pos <= maxEntries)
		{
			saveEntry(pos, name, score);
			for (int i = pos - 1; i < vector.size(); i++)
			{
				final ScoreEntry entry = (ScoreEntry)vector.elementAt(i);
				saveEntry(i + 2, entry.name, entry.score);
			}
		}
	}

	/**
	 * Returns false on any failure. An index below the next record ID overwrites that record; an
	 * index equal to it appends a new record; a larger index, or one above maxEntries, is refused.
	 */
	public boolean saveEntry(int index, final String name, final int score)
	{
		int i=0;
		try
		{
			i=store.getNextRecordID();
		}
		catch (RecordStoreException ex)
		{
			return false;
		}

		if ((index > i) || (index > maxEntries))
			return false;

		// encode the score and the name
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		try
		{
			out.writeInt(score);
			out.writeUTF(name);
		}
		catch (IOException ex)
		{
			return false;
		}
		final byte[] data = bytes.toByteArray();

		try
		{
			if (index < i)
				store.setRecord(index, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		catch (RecordStoreException ex)
		{
			return false;
		}
		return true;
	}

	public Vector getDisplayList()
	{
		return readEntries(true);
	}


	/* readEntries(boolean)
	 * method: read all the score entries from persistant storage
	 * return: a vector of ScoreEntry, or of String when asText is set
	 */
	public Vector readEntries(boolean asText)
	{
		Vector vector = new Vector();

		try
		{
			for (int i = 1; i < store.getNextRecordID() ; i++)
			{
				try
				{
					byte[] b = store.getRecord(i);
					ByteArrayInputStream bytes = new ByteArrayInputStream(b);
					DataInputStream in = new DataInputStream(bytes);
					try
					{
						int score = in.readInt();
						String name = in.readUTF();
						final ScoreEntry entry = new ScoreEntry(i, score, name);
						if (!asText)
							vector.addElement(entry);
						else
							vector.addElement(entry.toString());
					}
					catch (EOFException ex)
					{
						return vector;
					}
				}
				catch (Exception ex)
				{
				}
			}
		}
		catch (RecordStoreException ex)
		{
		}	catch (Exception ex)
		{
		}
		return vector;
	}


	public class ScoreEntry
	{
		/**
		 * The record ID, which is also the rank shown by toString, for example "2. name 80".
		 */
		int index;
		public int score;
		public String name;

		ScoreEntry( int index, int score, String name )
		{
			this.index = index;
			this.score = score;
			this.name = name;
		}

		public String toString()
		{
			return new StringBuffer().append(index).append(". ").append(name)
				.append(" ").append(score).toString();
		}
	};
};
