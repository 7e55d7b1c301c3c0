package pl.quanelio.synchronization_log.model;

/**
 * One entry of the synchronization log: what was exchanged (type), how it ended (status: 1 sent
 * with no answer, 2 received but not applied on the device, 3 done) and a summary text.
 */
public class LogEntry {

	private long id;
	private String type;
	private int status;
	private String summary;

	public LogEntry(long id, String type, int status, String summary) {
		this.id = id;
		this.type = type;
		this.status = status;
		this.summary = summary;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getSummary() {
		return summary;
	}
}
