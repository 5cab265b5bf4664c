import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the fixed start of a 1x1 JPEG image, then the payload as comment segments of up to 65533
 * bytes, and on close the scan and the end of the image.
 */
public class JPEGOutputStream extends OutputStream {
	private final byte[] jpegdata = {
		(byte)0xFF,(byte)0xD8,//SOI
		
		(byte)0xFF,(byte)0xE0,0x00,0x10,//APP0
		0x4A,0x46,0x49,0x46,0x00,//JFIF
		0x01,0x01,0x00,0x00,0x01,0x00,0x01,0x00,0x00,//バージョン, 単位, 密度, サムネイルなし
		
		(byte)0xFF,(byte)0xDB,0x00,0x43,0x00,//DQT(量子化テーブル0, 全て1)
		1,1,1,1,1,1,1,1, 1,1,1,1,1,1,1,1, 1,1,1,1,1,1,1,1, 1,1,1,1,1,1,1,1,
		1,1,1,1,1,1,1,1, 1,1,1,1,1,1,1,1, 1,1,1,1,1,1,1,1, 1,1,1,1,1,1,1,1,
		
		(byte)0xFF,(byte)0xC0,0x00,0x0B,0x08,//SOF0, 8bit
		0x00,0x01,0x00,0x01,//Height & Width
		0x01,0x01,0x11,0x00,//グレースケール1成分
		
		(byte)0xFF,(byte)0xC4,0x00,0x14,0x00,//DHT(DC0) 符号長1が1つ
		0x01,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
		0x00,
		(byte)0xFF,(byte)0xC4,0x00,0x14,0x10,//DHT(AC0) 符号長1が1つ
		0x01,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
		0x00//EOBのみ
	};
	
	private final byte[] jpegend = {
		(byte)0xFF,(byte)0xDA,0x00,0x08,0x01,0x01,0x00,0x00,0x3F,0x00,//SOS
		0x3F,//DC差分0, EOB
		(byte)0xFF,(byte)0xD9//EOI
	};
	
	private final OutputStream os;
	private final byte[] buf = new byte[65533];
	private int nwrites = 0;
	
	
	private void writeSegment() throws IOException {
		os.write(0xFF);//COM
		os.write(0xFE);
		os.write((nwrites + 2) >> 8);//長さは自身の2バイトを含む
		os.write((nwrites + 2) & 0xFF);
		os.write(buf, 0, nwrites);
	}
	
	public JPEGOutputStream(OutputStream os) throws IOException{
		this.os = os;
		this.os.write(jpegdata);//ヘッダを付ける
	}
	
	public void write(int b) throws IOException{
		buf[nwrites++] = (byte)b;
		if(nwrites == 65533) {//セグメント長の限界
			writeSegment();
			nwrites = 0;
		}
	}
	
	public void close() throws IOException{
		if(nwrites != 0){
			writeSegment();//残りのデータを書き出す
		}
		os.write(jpegend);//スキャンとJPEGの終端
		os.close();//親を閉じる
	}
}
