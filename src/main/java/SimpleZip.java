import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a zip of files[1..] named after files[0] with its extension changed to .zip; returns that
 * name, or null on IOException.
 */
class SimpleZip {
	public SimpleZip() {}
	public String zip(String[] files){
		ByteArrayOutputStream baos = null;
		ZipOutputStream zos = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
        	//zipファイル名の取得(拡張子を除いた部分with ".zip")
        	int i=files[0].lastIndexOf('.');
        	String f = files[0].substring(0,i) + ".zip";
        	
        	// 出力ストリームを生成
        	baos = new ByteArrayOutputStream();//オンメモリストリーム
        	// ZIP形式の出力ストリームを生成
        	zos = new ZipOutputStream(baos);//圧縮後のサイズを確定するためにバッファに出力
        	
        	//圧縮データのエントリ
        	ArrayList zes = new ArrayList();
        	
        	// ファイルごとにループ
        	for(i=1; i<files.length; i++) {
        		byte[] buf = getFileBytes(files[i]);
        		
        		// ZEntryを生成(ファイル名は適当に)
        		ZipEntry ze = new ZipEntry("rom.gb");
        		zes.add(ze);
        		
        		// ZEntryをZIPに登録
        		zos.putNextEntry(ze);
        		// ZIP形式で保存
        		zos.write(buf, 0, buf.length);
        		// エントリを閉じる
        		zos.closeEntry();
        	}
        	// The first archive's bytes are discarded; only the ZipEntry objects carry over,
        	// matched to files by index i - 1.
        	try {
	        	zos.close();
	        	zos = null;
        	} catch(Exception e){}
        	try {
	    		baos.close();
	    		baos = null;
        	} catch(Exception e){}
    		// Fresh streams so the second pass starts from an empty buffer.
    		baos = new ByteArrayOutputStream();
    		zos = new ZipOutputStream(baos);
    		
        	// ファイルごとにループ
        	for(i=1; i<files.length; i++) {
        		byte[] buf = getFileBytes(files[i]);

        		// 前回生成したZEntryを取得
        		ZipEntry ze = (ZipEntry)zes.get(i - 1);
        		
        		// ZEntryをZIPに登録
        		zos.putNextEntry(ze);
        		// ZIP形式で保存
        		zos.write(buf, 0, buf.length);
        		// エントリを閉じる
        		zos.closeEntry();
        	}
        	
        	//処理が終わればクローズする
        	zos.finish();
        	
        	// The whole archive is held in memory before it is written to f.
        	byte[] b = baos.toByteArray();
        	fos = new FileOutputStream(f);
        	bos = new BufferedOutputStream(fos);
        	bos.write(b, 0, b.length);
        	// The buffered bytes reach the file only when finally closes bos.
        	return f;
    	} catch(IOException e) {
        	System.err.println(e);
        	return null;
    	} finally {
    		// Each close sits in its own try, so a stream left null by an early failure doesn't
    		// stop the others from closing.
    		try {
    			zos.close();
    	    	zos = null;
    		} catch(Exception e){}
    		try {
	    		baos.close();
	    		baos = null;
    		} catch(Exception e){}
    		try {
    	    	bos.close();
    	    	bos = null;
    		} catch(Exception e){}
    		try {
    	    	fos.close();
    	    	fos = null;
    		} catch(Exception e){}
    	}
	}

	private byte[] getFileBytes(String fileName) throws IOException{  // byte配列に変換
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		try{
			File file  = new File(fileName);
			int    size   = (int) file.length(); // ファイルの長さ
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis, Math.max(size, 1));
			byte[] buffer = new byte[size]; // 読み込みバッファ

			// ファイルからの読み込み
			bis.read(buffer, 0, size);

			// バイト配列を戻す
			return buffer;
		} finally {
			try{
				if(bis != null){
					bis.close();
					bis = null;
				}
			}catch(Exception e){}
			try{
				if(fis != null){
					fis.close();
					fis = null;
				}
			}catch(Exception e){}
		}
	}
}
