/*
 * Builds client sessions that all run on one shared engine thread. A factory, usually obtained
 * through the lazily created singleton from get(), starts that engine with a channel worker for
 * socket events. Each builder collects connection, credential, store and handler settings and then
 * wires them in build(). That wiring gives every session a state context, a connection whose
 * channel registers with the shared channel worker, two direct 64 KiB buffers shared by the SBE
 * codecs and the connection manager, and its own timer and user-command workers added to the same
 * engine.
 */
package com.pelsalix.mfapi.enterprise.api.session;

import com.pelsalix.mfapi.enterprise.api.BackPressureNotificationHandler;
import com.pelsalix.mfapi.enterprise.api.CallbackHandler;
import com.pelsalix.mfapi.enterprise.api.NextExpectedMessageSequenceNumberStore;
import com.pelsalix.mfapi.enterprise.api.NextOutgoingMessageSequenceNumberStore;
import com.pelsalix.mfapi.enterprise.api.Session;
import com.pelsalix.mfapi.enterprise.api.SessionBuilder;
import com.pelsalix.mfapi.enterprise.api.connection.ChannelRegistry;
import com.pelsalix.mfapi.enterprise.api.connection.Connection;
import com.pelsalix.mfapi.enterprise.api.connection.ConnectionManager;
import com.pelsalix.mfapi.enterprise.api.connection.SelectableConnection;
import com.pelsalix.mfapi.enterprise.api.connection.SingleConnectionManager;
import com.pelsalix.mfapi.enterprise.api.engine.ChannelWorker;
import com.pelsalix.mfapi.enterprise.api.engine.Engine;
import com.pelsalix.mfapi.enterprise.api.engine.EngineThreadFactory;
import com.pelsalix.mfapi.enterprise.api.engine.SystemExitOnUnexpectedErrorHandler;
import com.pelsalix.mfapi.enterprise.api.engine.TimerWorker;
import com.pelsalix.mfapi.enterprise.api.engine.UserCommandWorker;
import com.pelsalix.mfapi.enterprise.api.sbe.DecoderProvider;
import com.pelsalix.mfapi.enterprise.api.sbe.EncoderProvider;
import com.pelsalix.mfapi.enterprise.api.sbe.SbeDecoderProvider;
import com.pelsalix.mfapi.enterprise.api.sbe.SbeEncoderProvider;
import com.pelsalix.mfapi.enterprise.api.state.SessionStateContext;
import com.pelsalix.protocol.sbe4.LogonEncoder;
import com.pelsalix.protocol.sbe4.SessionType;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.time.Clock;
import java.util.concurrent.Executors;

/**
 * Utility class to build Session objects using the fluent pattern.
 */
public class SessionBuilderFactory {

   /**
    * Used as the builder default and sent as-is unless withHeartbeatInterval replaces it after its
    * range check.
    */
   public static final int DEFAULT_HEARTBEAT_INTERVAL_SECONDS = 30;
   /**
    * Each build() allocates one direct buffer of this size for sending and one of the receive size
    * for receiving, so every session holds two 64 KiB off-heap buffers.
    */
   private static final int SEND_BYTE_BUFFER_SIZE = 65536;
   private static final int RECEIVE_BYTE_BUFFER_SIZE = 65536;
   /**
    * Created on the first get() call and kept for the life of the class; constructing the factory
    * directly instead makes a second engine thread.
    */
   private static SessionBuilderFactory instance = null;
   /**
    * Read only when a factory's constructor builds its engine thread factory, so it must be
    * replaced before that point to take effect.
    */
   private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new SystemExitOnUnexpectedErrorHandler();
   private final Clock clock;
   private final ChannelWorker channelSelectorWorker;
   private final Engine engine;

   /**
    * The engine runs all its workers on one single-thread executor, so the channel worker and
    * every session's timer and user-command workers share that thread. The channel worker is added
    * before start, and later sessions add their workers to the already running engine.
    */
   public SessionBuilderFactory() {
      clock = Clock.systemUTC();
      channelSelectorWorker = new ChannelWorker();
      engine = new Engine(Executors.newSingleThreadExecutor(
            new EngineThreadFactory("MF-Sample-Processor", uncaughtExceptionHandler)));
      engine.addWorker(channelSelectorWorker);
      engine.start();
   }

   /**
    * @return The singleton instance of the SessionBuilderFactory.
    */
   public static synchronized SessionBuilderFactory get() {
      // The synchronized method keeps two first calls from creating two factories and therefore
      // two engine threads.
      if (instance == null) {
         instance = new SessionBuilderFactory();
      }
      return instance;
   }

   /**
    * Affects only factories constructed after this call; an instance already returned by get()
    * keeps the handler it was built with.
    */
   public static void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
      SessionBuilderFactory.uncaughtExceptionHandler = uncaughtExceptionHandler;
   }

   /**
    * @return a SessionBuilder from which clients can build the required Session
    * object.
    */
   public SessionBuilder createSessionBuilder() {
      return new MFSessionBuilder();
   }

   /**
    * Non-static inner class, so every builder, and every session it builds, uses the enclosing
    * factory's clock, channel worker and engine.
    */
   private class MFSessionBuilder implements SessionBuilder {
      private String host;
      private int port;
      private String username;
      private String password;
      private String venueName;
      private SessionType sessionType;
      private NextOutgoingMessageSequenceNumberStore outgoingMsgSeqNumStore;
      private NextExpectedMessageSequenceNumberStore incomingMsgSeqNumStore;
      private CallbackHandler callbackHandler;
      private BackPressureNotificationHandler backPressureNotificationHandler;
      private short heartbeatIntervalSeconds = DEFAULT_HEARTBEAT_INTERVAL_SECONDS;
      private boolean resetSeqNum;
      private int sendByteBufferSize = SEND_BYTE_BUFFER_SIZE;
      private int receiveByteBufferSize = RECEIVE_BYTE_BUFFER_SIZE;
      /**
       * A value of 0 is passed unchanged to SelectableConnection, which decides what an unset hint
       * means.
       */
      private int tcpSendBufferSizeHint = 0;
      private int tcpReceiveBufferSizeHint = 0;

      /**
       * A no-op handler is the default, so the connection manager receives a handler even when
       * withBackPressureNotificationHandler is never called.
       */
      public MFSessionBuilder() {
         backPressureNotificationHandler = new NoopBackPressureNotificationHandler();
      }

      @Override
      public SessionBuilder withHost(String host, int port) {
         this.host = host;
         this.port = port;
         return this;
      }

      @Override
      public SessionBuilder withCredentials(String username, String password) {
         this.username = username;
         this.password = password;
         return this;
      }

      @Override
      public SessionBuilder withVenue(String venueName, SessionType sessionType) {
         this.venueName = venueName;
         this.sessionType = sessionType;
         return this;
      }

      @Override
      public SessionBuilder withNextOutgoingMessageSequenceNumberStore(
            NextOutgoingMessageSequenceNumberStore outgoingMsgSeqNumStore) {
         this.outgoingMsgSeqNumStore = outgoingMsgSeqNumStore;
         return this;
      }

      @Override
      public SessionBuilder withNextExpectedMessageSequenceNumberStore(
            NextExpectedMessageSequenceNumberStore incomingMsgSeqNumStore) {
         this.incomingMsgSeqNumStore = incomingMsgSeqNumStore;
         return this;
      }

      @Override
      public SessionBuilder withCallbackHandler(CallbackHandler callbackHandler) {
         this.callbackHandler = callbackHandler;
         return this;
      }

      @Override
      public SessionBuilder withBackPressureNotificationHandler(BackPressureNotificationHandler backPressureNotificationHandler) {
         this.backPressureNotificationHandler = backPressureNotificationHandler;
         return this;
      }

      @Override
      public SessionBuilder withHeartbeatInterval(int heartbeatIntervalSeconds) {
         // Bounds come from the SBE Logon encoder, so an accepted value fits the heartbeat field
         // of the logon message; the check runs before the field is changed, so a rejected value
         // leaves the previous interval in place.
         if (heartbeatIntervalSeconds < LogonEncoder.heartBtIntMinValue()) {
            throw new IllegalArgumentException(
                  String.format("Heartbeat interval too low. [provided: %d, min: %d]", heartbeatIntervalSeconds,
                        LogonEncoder.heartBtIntMinValue()));
         }
         if (heartbeatIntervalSeconds > LogonEncoder.heartBtIntMaxValue()) {
            throw new IllegalArgumentException(
                  String.format("Heartbeat interval too high. [provided: %d, max: %d]", heartbeatIntervalSeconds,
                        LogonEncoder.heartBtIntMaxValue()));
         }
         this.heartbeatIntervalSeconds = (short) heartbeatIntervalSeconds;
         return this;
      }

      @Override
      public SessionBuilder withResetSeqNum(boolean resetSeqNum) {
         this.resetSeqNum = resetSeqNum;
         return this;
      }

      @Override
      public SessionBuilder withTcpSendBufferSizeHint(int tcpSendBufferSizeHint) {
         this.tcpSendBufferSizeHint = tcpSendBufferSizeHint;
         return this;
      }

      @Override
      public SessionBuilder withTcpReceiveBufferSizeHint(int tcpReceiveBufferSizeHint) {
         this.tcpReceiveBufferSizeHint = tcpReceiveBufferSizeHint;
         return this;
      }

      /**
       * @return a new Session object
       */
      @Override
      public Session build() {
         // Both stores must have been supplied before build() when reset is requested, because
         // they are written here before anything else is created.
         if (resetSeqNum) {
            outgoingMsgSeqNumStore.set(1L);
            incomingMsgSeqNumStore.set(1L);
         }
         ConnectionDetails connectionDetails = new ConnectionDetails(username, password, venueName, sessionType,
               heartbeatIntervalSeconds, resetSeqNum);
         // The state context is shared by the channel registry, both workers and the session, so
         // it carries the incoming and outgoing stores, clock and heartbeat interval for all of
         // them.
         SessionStateContext stateContext = new SessionStateContext(callbackHandler, incomingMsgSeqNumStore,
               outgoingMsgSeqNumStore, clock, heartbeatIntervalSeconds);
         Connection socketChannelConnection = new SelectableConnection(
               tcpSendBufferSizeHint, tcpReceiveBufferSizeHint,
               new ChannelRegistry() {
                  @Override
                  public void register(SocketChannel channel) {
                     channelSelectorWorker.register(channel, stateContext);
                  }

                  @Override
                  public void notifyPendingWrite(SocketChannel channel) {
                     channelSelectorWorker.notifyPendingWrite(channel);
                  }
               });

         // The same two buffers go to the SBE providers and to the connection manager, so encoders
         // write straight into the bytes the connection sends and decoders read what it receives.
         ByteBuffer sendByteBuffer = ByteBuffer.allocateDirect(sendByteBufferSize);
         ByteBuffer receiveByteBuffer = ByteBuffer.allocateDirect(receiveByteBufferSize);
         DecoderProvider decoderProvider = new SbeDecoderProvider(receiveByteBuffer);
         EncoderProvider encoderProvider = new SbeEncoderProvider(sendByteBuffer, clock);

         // For username u1 and venue V the id starts with "u1@V:" followed by the session type's
         // string form.
         String id = String.format("%s@%s:%s", username, venueName, sessionType);
         ConnectionManager connectionManager = new SingleConnectionManager(host, port, id, clock,
               socketChannelConnection, backPressureNotificationHandler, sendByteBuffer, receiveByteBuffer);

         UserCommandWorker userCommandWorker = new UserCommandWorker(stateContext);
         TimerWorker timerWorker = new TimerWorker(clock, stateContext);

         MFSession session = new MFSession(connectionDetails, userCommandWorker, encoderProvider, decoderProvider,
               connectionManager, incomingMsgSeqNumStore, outgoingMsgSeqNumStore);

         // init receives the finished session, so it can only run after MFSession is constructed.
         stateContext.init(session);

         // The workers are added only after init, and each build() adds two more workers to the
         // single engine thread.
         engine.addWorker(timerWorker);
         engine.addWorker(userCommandWorker);

         return session;
      }
   }
}
