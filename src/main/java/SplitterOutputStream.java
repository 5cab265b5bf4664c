import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the payload as parts of partSize bytes each, the last one the rest; each part's stream
 * is asked of the creator only when a byte arrives for it.
 */
public class SplitterOutputStream extends OutputStream {
	private final int partSize;
	private final OutputStreamCreator creator;
	private OutputStream os = null;
	private int idx = 0;
	private int nwrites = 0;
	
	public SplitterOutputStream(int partSize, OutputStreamCreator creator){
		this.partSize = partSize;
		this.creator = creator;
	}
	
	public void write(int b) throws IOException{
		if(os == null){//次のパートを開く
			os = creator.createOutputStream(++idx);
		}
		os.write(b);
		if(++nwrites == partSize){//パートが一杯になったら閉じる
			os.close();
			os = null;
			nwrites = 0;
		}
	}
	
	public void close() throws IOException{
		if(os != null){
			os.close();
		}
	}
}
