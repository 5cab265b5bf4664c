import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Window that picks a file, optionally zips or gzips it, and writes it wrapped as GIF or JPEG
 * output, either whole or as numbered parts.
 */
public class CreateGZImage extends Frame implements OutputStreamCreator,ActionListener{
	Button gifButton,jpegButton,sizeButton,quitButton;
	Checkbox splitCheckbox,noCompressionCheckbox,gzipCheckbox,zipCheckbox;
	CheckboxGroup cbg;
	boolean gif;
	String base;
	String suffix;
	int size = 100*1024;
	
	CreateGZImage(){
		this.setLayout(new FlowLayout());
		gifButton = new Button("GIF");
		gifButton.addActionListener(this);
		this.add(gifButton);
		jpegButton = new Button("JPEG");
		jpegButton.addActionListener(this);
		this.add(jpegButton);
		sizeButton = new Button((size/1024) + "KB");
		sizeButton.addActionListener(this);
		this.add(sizeButton);
		quitButton = new Button("終了");
		quitButton.addActionListener(this);
		this.add(quitButton);
		
		this.setLayout(new FlowLayout());
		splitCheckbox = new Checkbox("分割する",true);
		this.add(splitCheckbox);
		
		//圧縮形式選択
		this.setLayout(new FlowLayout());
		cbg = new CheckboxGroup();
		noCompressionCheckbox = new Checkbox("無圧縮");
		gzipCheckbox = new Checkbox("GZIP");
		zipCheckbox = new Checkbox("ZIP",true);
		noCompressionCheckbox.setCheckboxGroup(cbg);
		gzipCheckbox.setCheckboxGroup(cbg);
		zipCheckbox.setCheckboxGroup(cbg);
		this.add(noCompressionCheckbox);
		this.add(gzipCheckbox);	
		this.add(zipCheckbox);
		this.setSize(240, 85);
	}
	
	public void actionPerformed(ActionEvent e) {
		// GIF and JPEG both run the conversion and then end the program, so each start handles
		// exactly one file.
		if((e.getActionCommand() == "GIF") || (e.getActionCommand() == "JPEG")){
			gif = (e.getActionCommand() == "GIF");
			doit();
			System.exit(0);
		} else if(e.getActionCommand() == "終了"){
			System.exit(0);
		} else if(e.getActionCommand().indexOf("KB") >= 0){
			// Split size cycles 100, 150 … 500 KB; one more press gives 550 KB, which wraps back
			// to 100 KB.
			size += 50*1024;
			if(size > 500*1024){
				size = (100*1024);
			}
			sizeButton.setLabel((size/1024) + "KB");
			
		}
	}
	
	/**
	 * Part files are named base_idx plus suffix, for example data_2.gif, so doit must set base and
	 * suffix before any part is created.
	 */
	public OutputStream createOutputStream(int idx) throws IOException {
		return gif?
				new GIFOutputStream(new FileOutputStream(base + "_" + idx + suffix)):
				new JPEGOutputStream(new FileOutputStream(base + "_" + idx + suffix));
	}
	
	void doit(){
		try {
			FileDialog fd = new FileDialog(this);
			fd.show();
			String dir = fd.getDirectory();
			String file = fd.getFile();
			// A cancelled dialog returns a null file name, and nothing is written.
			if(file == null){
				return;
			}
			int idx = file.lastIndexOf('.');
			// Only the last extension is dropped, and the directory is not kept, so output lands
			// in the working directory.
			base = (idx == -1)? file: file.substring(0,idx);
			suffix = gif? ".gif": ".jpg";
			OutputStream out;
			InputStream in = null;
			File tempFile = null;
			if(zipCheckbox.getState()){//ZIPファイルを作成
				SimpleZip zipper = new SimpleZip();
				String[] files = new String[2];
				files[0] = "temp.zip";
				files[1] = dir + file;
				System.out.println(dir + file);
				tempFile = new File(zipper.zip(files));
				in = new FileInputStream(tempFile);
			}else{
				in = new FileInputStream(dir + file);
			}
			//画像ヘッダ等の分を分割サイズから差し引く
			int idtLen = 28 + 603;
			if(gif){
				// For GIF the overhead grows with the part size: 100 KB gives 38 + 400 = 438
				// bytes; JPEG always reserves 631.
				idtLen = 38 + (size / 256);
			}
			if(splitCheckbox.getState()){//分割が必要な場合
				out = new SplitterOutputStream((size - idtLen), this);
			}else{//分割しない場合
				out = gif?
						new GIFOutputStream(new FileOutputStream(base + suffix)):
						new JPEGOutputStream(new FileOutputStream(base + suffix));
			}
			// GZIP wraps outermost, so the compressed bytes are what gets split and wrapped.
			if(gzipCheckbox.getState()){//GZIPの場合
				out = new GZIPOutputStream(out);
			}
			int b;
			while((b = in.read()) != -1) {
				out.write(b);
			}
			// Closing out writes the GZIP trailer and each wrapper's ending, so it must run before
			// the temporary zip is deleted.
			out.close();
			in.close();
			if(tempFile != null){
				tempFile.delete();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		CreateGZImage cig = new CreateGZImage();
		cig.show();
	}
}
