package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;

/**
 * Singleton that rebuilds 8-byte frames from raw received chunks on a background task and hands
 * each valid frame to the listener.
 */
public class InbirdieRecvPacketParser {
	private static final String TAG = "InbirdieRecvPacketParer";

	private AtomicBoolean		_isQueueAppended = new AtomicBoolean(false);
	
	private ParsingTask			_task;
	private InbirdieRecvPacketParserListener	_listener;

	
	
	// Singltone object
	private static volatile InbirdieRecvPacketParser s_instance = null;

	public static InbirdieRecvPacketParser getInstance() {
		if (s_instance == null) {
			synchronized ( InbirdieRecvPacketParser.class ) {
				if (s_instance == null) {
					s_instance = new InbirdieRecvPacketParser();
				}
			}
		}
		return s_instance;
	}
	
	public void start(InbirdieRecvPacketParserListener listener) {
		// A call while a task is still running changes nothing, and the earlier listener stays in
		// place.
		if(_task == null || _task.getStatus() == AsyncTask.Status.FINISHED) {
			_listener = listener;
			_task = new ParsingTask();
			_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void stop() {
		// cancel(true) interrupts the worker's wait; the loop then ends when it next checks
		// isCancelled().
		if(_task != null) _task.cancel(true);
		_task = null;
		_listener = null;
	}
	
	public void appendSourcePacket(byte[] newPacket) {
		// Chunks that arrive before start() or after stop() are dropped because there is no task.
		if(_task != null) _task.appendSourcePacket(newPacket);
	}
	
	private static void parsingTestData() {
	}
	
	public interface InbirdieRecvPacketParserListener {
		public void onParsingPacket(InbirdiePacket packet);
	}
	
	private class ParsingTask extends AsyncTask<Void, Object, Void> {

		// 수신된 데이터를 바구니에 담아놓는다 
		private final List<Object> 	_recvQueue = new ArrayList<Object>();
		
		public ParsingTask() {
			
		}
		
		
		
		@Override
		protected Void doInBackground(Void... params) {
			
			
			byte[] workingQueue = null;

			while(isCancelled() == false) {
				// 패킷 길이는 8 byte 이다.
				if(workingQueue == null || workingQueue.length < 8) {
					// 담아놓은 데이터가 적어서 더 이상 처리할 수 없는 상황이다.
					FLog.d(TAG, "wait......");
					
					// The worker blocks only while fewer than 8 bytes are buffered. The one-second
					// timed wait re-checks the flag, so a notify that arrives before wait() is
					// entered costs at most one second.
					synchronized (this) {
						try {
							while(_isQueueAppended.get() == false){
								this.wait(1000);
							}
							
							// The flag is cleared here, so a later append must set it again to
							// wake the worker.
							_isQueueAppended.set(false);
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				FLog.d(TAG, "workingQueue......" + ConversionUtil.hexStringFromBytes(workingQueue, true));
				
				FLog.d(TAG, "run......");
				
				// 대기열에서 데이터를 가져와서 workingQueue 에 데이터를 추가한다.
				byte[] appendedQueue = makeAppendedWorkingQueue();
				if(appendedQueue != null) {
					FLog.d(TAG, "appendedQueue......" + ConversionUtil.hexStringFromBytes(appendedQueue, true));
					
					if(workingQueue == null) {
						workingQueue = appendedQueue;
					} else {
						// 이전 워킹 큐와 합치다.
						byte[] newWorkingQueue = new byte[workingQueue.length + appendedQueue.length];
						System.arraycopy(workingQueue, 0, newWorkingQueue, 0, workingQueue.length);
						System.arraycopy(appendedQueue, 0, newWorkingQueue, workingQueue.length, appendedQueue.length);
						
						workingQueue = newWorkingQueue;
					}
				}
				
				// A wakeup can come from an empty or null chunk, which is never queued, so nothing
				// new may be available.
				if(workingQueue == null || workingQueue.length == 0) continue;
				
				FLog.d(TAG, "appendedworkingQueue......" + ConversionUtil.hexStringFromBytes(workingQueue, true));
				
				// STX, ETX, checksum 을 계산하고, 패킷 유효성을 확인한다.
				// 1. char 별로 STX 를 찾는다. = start
				// 2. STX + 7 위치에 ETX 를 확인한다. = end
				// 3. checksum 을 계산한다.
				// 4. 유효성을 확인한다.
				// 5. workingQueue 에서 추출한 packet 을 제외한다.
				int stx = -1;
				int etx = -1;
				int searchBeginIndex = 0;
				// A frame is 8 bytes: STX (2) at offset 0, ETX (3) at offset 7, and byte 6 must
				// equal the checksum computed from the frame. The loop ends when searchBeginIndex
				// is -1 or the buffer is null.
				while(workingQueue != null && searchBeginIndex >= 0) {
					FLog.d(TAG, "stx:" + stx + ", etx:" + etx + ", searchBeginIndex:" + searchBeginIndex);
					
					// 1. char 별로 STX 를 찾는다. = start
					for(int i = searchBeginIndex; i < workingQueue.length; i++) {
						if(workingQueue[i] == 2) {	// STX
							stx = i;
							break;
						}
					}
					
					// If no STX appears from the search start on, no frame can begin in these
					// bytes, so all of them are dropped.
					if(stx == -1) {
						// char 별로 찾았는데도 stx 가 존재하지 않는다.
						// workingQueue 를 버린다.
						workingQueue = null;
						break;
					}
					
					// 2. STX + 7 위치에 ETX 를 확인한다. = end
					etx = stx + 7;
					
					// Example: STX at index 3 of a 6-byte buffer keeps bytes 3..5 (3 bytes) and
					// waits for the rest of the frame.
					if(etx >= workingQueue.length) {
						// workingQueue 의 길이 안에서 etx 를 찾을 수 없다.
						// 대기열에서 가져와서 데이터를 더 추가해야 한다.
						// 남아 있는 데이터를 새로운 workingQueue 로 만든다.
						int len = workingQueue.length - stx;
						byte[] remainQueue = new byte[len];
						System.arraycopy(workingQueue, stx, remainQueue, 0, len);
						workingQueue = remainQueue;
						break;
					}
					// -1 means no valid frame was taken at this STX. On a bad ETX or checksum, the
					// search resumes one byte after STX, so a real frame starting inside the
					// rejected bytes is not lost.
					searchBeginIndex = -1;
					if(workingQueue[etx] == 3) {	// ETX
						// 3. checksum 을 계산한다.
						byte[] parsingPacket = new byte[8];	// 처리용 패킷
						System.arraycopy(workingQueue, stx, parsingPacket, 0, 8);
						
						byte calcChecksum = InbirdiePacket.checksum(parsingPacket, 1, 5);
						
						// 4. 유효성을 확인한다.
						if(calcChecksum == parsingPacket[6]) {
					
							InbirdiePacket packet = new InbirdiePacket(parsingPacket);
							
							publishProgress(packet);
						
							// workingQueue 에서 추출한 packet 을 제외한다.
							searchBeginIndex = etx + 1;
						} else {
							FLog.d(TAG, "checksum error(packet:" + parsingPacket[6] + ", checksum:" + calcChecksum + ")");
						}
					}
					
					if(searchBeginIndex == -1) {
						// 잘못된 패킷이다.
						searchBeginIndex = stx + 1;
					}
					
					// 남아 있는 데이터가 있다면 그것을 새로운 workingQueue 로 만든다.
					stx = -1;
					
					// Example: with 20 bytes and a valid frame at 0..7, the search resumes at 8.
					// Once it reaches 16, the 4 remaining bytes are kept as the new buffer.
					if(searchBeginIndex >= workingQueue.length) {
						workingQueue = null;
					} else if(workingQueue.length - searchBeginIndex < 8) {
						// etx 를 찾을 수 없는 길이다.
						int len = workingQueue.length - searchBeginIndex;
						byte[] remain = new byte[len];
						System.arraycopy(workingQueue, searchBeginIndex, remain, 0, len);
						workingQueue = remain;
						searchBeginIndex = -1;
					}
				}
			}
			
			FLog.d(TAG, "finish......");
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			// Runs on the thread that owns the task's handler and ignores anything other than a
			// single InbirdiePacket.
			if(values == null || values.length != 1) return;
			
			if((values[0] instanceof InbirdiePacket) == false) return;
			
			if(_listener != null) {
				_listener.onParsingPacket((InbirdiePacket)values[0]);
			}
			
		}

		
		public void appendSourcePacket(byte[] newPacket) {
			// Chunks are added under the queue lock, the same lock makeAppendedWorkingQueue drains
			// under.
			synchronized (_recvQueue) {
				if(newPacket != null && newPacket.length > 0) {
					_recvQueue.add(newPacket);
				}
			}
			
			// The flag is set after the chunk is queued, so a woken worker finds it.
			_isQueueAppended.set(true);
			synchronized (this) {
				this.notify();
			}
		}
		
		/**
		 * 대기열에서 byte[] 만 있는 것을 모분 모아서 하나로 만든다
		 */
		private byte[] makeAppendedWorkingQueue() {
			synchronized (_recvQueue) {
				if(_recvQueue.size() == 0) return null;
				
				int blen = 0;
				for(Object o : _recvQueue) {
					if(o instanceof byte[]) {
						byte[] b = (byte[])o;
						blen += b.length;
					}
				}
				
				if(blen == 0) return null;
				
				byte[] aBytes = new byte[blen];
				int oldIndex = 0;
				for(Object o : _recvQueue) {
					if(o instanceof byte[]) {
						byte[] b = (byte[])o;
						System.arraycopy(b, 0, aBytes, oldIndex, b.length);
						oldIndex += b.length;
					}
				}
				
				// The queue is cleared under the same lock, so each appended chunk lands either in
				// this batch or the next, never both.
				_recvQueue.clear();
				
				return aBytes;
			}
		}
		
	}
	
}
