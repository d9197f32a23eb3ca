/*
 * Record storage that keeps its files in one directory: the platform's private file-connection
 * directory when the device reports one, otherwise a path from parameter 9. Child stores reuse
 * that directory and open each file by appending a suffix to it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileStorage extends IndexedStore {
	private String baseDir;

	public FileStorage(ParamTable params) throws IOException {
		baseDir = System.getProperty("fileconn.dir.private");
		if (baseDir == null)
			baseDir = params.getString((short)9);
		// The directory is created if absent, and the connection is closed even when the check or
		// mkdir throws.
		FileConnection fc = (FileConnection)Connector.open(baseDir);
		try {
			if (!fc.exists()) fc.mkdir();
		} finally {
			fc.close();
		}
	}

	private FileStorage(FileStorage parent, int capacity) {
		super(parent, capacity);
		baseDir = parent.baseDir;
	}

	public final CacheBase getChild(int capacity) {
		return new FileStorage(this, capacity);
	}

	protected final RecordFile openFile(String suffix) {
		return new FileRecordFile(baseDir + suffix);
	}
}
