import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands out the stream for each numbered part; SplitterOutputStream asks it for parts 1, 2, 3 ...
 */
public interface OutputStreamCreator {
	OutputStream createOutputStream(int idx) throws IOException;
}
