package com.belredor.gojh;

/**
 * One queued notification, saved as one line: id, fire time, then the message, which may hold
 * commas but no line break.
 */
public class NotificationContent {
	public int id;
	public String message;
	// Epoch milliseconds.
	public long fireWhenMillis;

	public NotificationContent() {
	}

	public NotificationContent(String message, long fireWhenMillis, int id) {
		this.message = message;
		this.fireWhenMillis = fireWhenMillis;
		this.id = id;
	}

	public void serialize(StringBuilder builder) {
		builder.append(id).append(',').append(fireWhenMillis).append(',').append(message);
	}

	public NotificationContent deserialize(String line) {
		String[] parts = line.split(",", 3);
		id = Integer.parseInt(parts[0]);
		fireWhenMillis = Long.parseLong(parts[1]);
		message = parts[2];
		return this;
	}
}
