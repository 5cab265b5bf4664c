import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a fixed header, then the payload as sub-blocks of a length byte followed by up to 255
 * data bytes.
 */
public class GIFOutputStream extends OutputStream {
	private final byte[] gifdata = {
		0x47,0x49,0x46,0x38,0x39,0x61,//GIFヘッダ
		
		0x01,0x00,0x01,0x00,//Logical Screen Width & Hieght
		(byte)0x80,0x00,//GCTフラグ, 背景色インデックス
		0x00,(byte)0xFF,(byte)0xFF,(byte)0xFF,//アスペクト比, GCT(白)
		
		0x00,0x00,0x00,//GCT(黒)
		0x2C,//イメージの始まり
		0x00,0x00,//Left, Top
		0x00,0x00,
		0x01,0x00,//Width & Height
		0x01,0x00,
		0x00,
		
		//Sub Block
		
		
		0x02,0x02,0x44,0x01,0x00,//Minimum code size 2,
		
		0x21,(byte)0xfe//コメントが含まれる
	};
	
	private final OutputStream os;
	private final byte[] buf = new byte[255];
	private int nwrites = 0;
	
	
	private void writeSubblock() throws IOException {
		os.write(nwrites);
		os.write(buf, 0, nwrites);
	}
    
	public GIFOutputStream(OutputStream os) throws IOException{
		this.os = os;
		this.os.write(gifdata);//ヘッダを付ける
    }
	
	public void write(int b) throws IOException{
		buf[nwrites++] = (byte)b;
		// A sub-block's length must fit in one byte, so the buffer is flushed at 255.
		if(nwrites == 255) {//nwritesの限界
			writeSubblock();
			nwrites = 0;
		}
	}

	public void close() throws IOException{
		// An empty sub-block is skipped here because a zero length byte ends the block sequence.
		if(nwrites != 0){
			writeSubblock();//残りのデータを書き出す
		}
		os.write(0x00);//終端
		os.write(0x3b);//GIFの終端
		os.close();//親を閉じる
	}
	
	public static void main(String[] args){
		try {
			InputStream in = new FileInputStream(args[0]);
			OutputStream out = new GIFOutputStream(new FileOutputStream(args[1]));
			int b;
			while((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			out.close();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
