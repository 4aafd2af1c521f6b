package melvivio.stime.module.object;

/**
 * Parses "header;f1;f2\t:opt\t:opt2". For example, "A;x;y\t:o" gives header "A", data [x, y], opt
 * "o" and opts null.
 */
public class SegioMessage {

	private String rawMsg;
	private String[] data;
	private String[] opts;
	private String opt = "";
	private String header = "";

	public SegioMessage(String msg) {
		this.rawMsg = msg;

		// split the data part from the option part
		String[] src = msg.split("\t:");

		if(src.length > 1) {

			// first option, then the remaining options
			opt = src[1];
			// opts stays null unless there are at least two option sections.
			if(src.length > 2) {
				opts = new String[src.length - 2];

				for(int i = 0; i < opts.length; i++) {
					opts[i] = src[i + 2];
				}
			}

		}

		// data part: header followed by ';'-separated fields
		String[] src2 =src[0].split(";");
		// split drops trailing empty fields, so "A;x;;" yields data [x] only.
		header = src2[0];
		data = new String[src2.length - 1];

		for(int i = 0; i < data.length; i++) {
			data[i] = src2[i + 1];
		}
	}

	public String getRawMsg() {
		return rawMsg;
	}

	public String getOpt() {
		return opt;
	}

	public String[] getOpts() {
		return opts;
	}

	public String getHeader() {
		return header;
	}

	public int size() {
		return data.length;
	}

	public String get(int idx) {
		// An index past the end gives "". A negative index throws.
		if(data.length > idx) {
			return data[idx];
		}
		return "";
	}
}
