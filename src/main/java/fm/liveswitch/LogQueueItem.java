/*
 * Holds one log entry's timestamp, tag, level, message and optional exception as a mutable record;
 * the constructor fills every field through the setters, and callers read them back through the
 * getters.
 */
package fm.liveswitch;

import java.util.Date;

class LogQueueItem
{
	private Exception _exception;
	private LogLevel _logLevel;
	private String _message;
	private String _tag;
	private Date _timeStamp = new Date();

	public Exception getException()
	{
		return _exception;
	}

	public LogLevel getLogLevel()
	{
		return _logLevel;
	}

	public String getMessage()
	{
		return _message;
	}

	public String getTag()
	{
		return _tag;
	}

	public Date getTimeStamp()
	{
		return _timeStamp;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public void setLogLevel(LogLevel value)
	{
		_logLevel = value;
	}

	public void setMessage(String value)
	{
		_message = value;
	}

	public void setTag(String value)
	{
		_tag = value;
	}

	public void setTimeStamp(Date value)
	{
		_timeStamp = value;
	}

	/**
	 * The timestamp argument replaces the field's default of construction time, so passing null
	 * leaves getTimeStamp returning null.
	 */
	public LogQueueItem(Date timeStamp, String tag, LogLevel logLevel, String message, Exception exception)
	{
		setTimeStamp(timeStamp);
		setTag(tag);
		setLogLevel(logLevel);
		setMessage(message);
		setException(exception);
	}
}
