/*
 * Configurator that binds each logging value class to the singleton ObjectEncoder that writes it.
 * An encoder built with this configuration can encode any value whose exact class is listed here.
 * When one encoder adds a nested object to its context, the encoder for that object's class is
 * found in the same table. The private constructor leaves INSTANCE as the one shared copy.
 * configure keeps no state, so calling it on several configs gives each one the same bindings.
 */
package vision.logging;

import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

public final class EncoderRegistry implements Configurator {
    /**
     * Typed as the Configurator interface, so callers see only configure.
     */
    public static final Configurator INSTANCE = new EncoderRegistry();

    @Override
    public final void configure(EncoderConfig b) {
        b.registerEncoder(LogEventWrapper.class, LogEventWrapperEncoder.INSTANCE);
        b.registerEncoder(CommonLogEvent.class, CommonLogEventEncoder.INSTANCE);
        b.registerEncoder(SystemInfo.class, SystemInfoEncoder.INSTANCE);
        b.registerEncoder(ApplicationInfo.class, ApplicationInfoEncoder.INSTANCE);
        b.registerEncoder(DeviceInfo.class, DeviceInfoEncoder.INSTANCE);
        // DeviceState, PipelineState, CameraState, ResourceState, BatchState and QueueState use
        // encoders that pass the value to the same helper and then throw. A value of one of these
        // types reached while encoding therefore ends that encode with an exception instead of
        // writing fields.
        b.registerEncoder(DeviceState.class, DeviceStateEncoder.INSTANCE);
        b.registerEncoder(ModelInfo.class, ModelInfoEncoder.INSTANCE);
        b.registerEncoder(ModelOptions.class, ModelOptionsEncoder.INSTANCE);
        b.registerEncoder(InferenceCommonLogEvent.class, InferenceCommonLogEventEncoder.INSTANCE);
        b.registerEncoder(RemoteConfigInfo.class, RemoteConfigInfoEncoder.INSTANCE);
        b.registerEncoder(ModelDownloadInfo.class, ModelDownloadInfoEncoder.INSTANCE);
        b.registerEncoder(ModelDownloadOptions.class, ModelDownloadOptionsEncoder.INSTANCE);
        // InferenceLogEventEncoder adds an InferenceCommonLogEvent, an ImageInfo and a
        // DetectorOptions as nested fields. Each of those classes is registered in this list, so
        // encoding an InferenceLogEvent also runs those encoders.
        b.registerEncoder(InferenceLogEvent.class, InferenceLogEventEncoder.INSTANCE);
        b.registerEncoder(ValidationResult.class, ValidationResultEncoder.INSTANCE);
        b.registerEncoder(ImageInfo.class, ImageInfoEncoder.INSTANCE);
        b.registerEncoder(DetectorOptions.class, DetectorOptionsEncoder.INSTANCE);
        b.registerEncoder(PipelineInfo.class, PipelineInfoEncoder.INSTANCE);
        b.registerEncoder(PipelineState.class, PipelineStateEncoder.INSTANCE);
        b.registerEncoder(TrackingInfo.class, TrackingInfoEncoder.INSTANCE);
        b.registerEncoder(FaceDetectorInfo.class, FaceDetectorInfoEncoder.INSTANCE);
        b.registerEncoder(LandmarkInfo.class, LandmarkInfoEncoder.INSTANCE);
        b.registerEncoder(ContourInfo.class, ContourInfoEncoder.INSTANCE);
        b.registerEncoder(ClassificationInfo.class, ClassificationInfoEncoder.INSTANCE);
        b.registerEncoder(ImageFormatInfo.class, ImageFormatInfoEncoder.INSTANCE);
        b.registerEncoder(ImageSizeInfo.class, ImageSizeInfoEncoder.INSTANCE);
        b.registerEncoder(RotationInfo.class, RotationInfoEncoder.INSTANCE);
        b.registerEncoder(CameraInfo.class, CameraInfoEncoder.INSTANCE);
        b.registerEncoder(CameraState.class, CameraStateEncoder.INSTANCE);
        b.registerEncoder(LatencyInfo.class, LatencyInfoEncoder.INSTANCE);
        b.registerEncoder(LatencyStats.class, LatencyStatsEncoder.INSTANCE);
        b.registerEncoder(MemoryInfo.class, MemoryInfoEncoder.INSTANCE);
        b.registerEncoder(ThreadInfo.class, ThreadInfoEncoder.INSTANCE);
        b.registerEncoder(ErrorInfo.class, ErrorInfoEncoder.INSTANCE);
        b.registerEncoder(ErrorDetails.class, ErrorDetailsEncoder.INSTANCE);
        b.registerEncoder(AccelerationInfo.class, AccelerationInfoEncoder.INSTANCE);
        b.registerEncoder(DelegateInfo.class, DelegateInfoEncoder.INSTANCE);
        b.registerEncoder(DelegateOptions.class, DelegateOptionsEncoder.INSTANCE);
        b.registerEncoder(DelegateState.class, DelegateStateEncoder.INSTANCE);
        b.registerEncoder(ResourceInfo.class, ResourceInfoEncoder.INSTANCE);
        b.registerEncoder(ResourceState.class, ResourceStateEncoder.INSTANCE);
        b.registerEncoder(LoadEvent.class, LoadEventEncoder.INSTANCE);
        b.registerEncoder(LoadOptions.class, LoadOptionsEncoder.INSTANCE);
        b.registerEncoder(LoadResult.class, LoadResultEncoder.INSTANCE);
        b.registerEncoder(LoadStats.class, LoadStatsEncoder.INSTANCE);
        // These four download types use encoders of that same throwing form; DownloadRequest,
        // DownloadResponse and DownloadSummary have encoders of their own.
        b.registerEncoder(DownloadState.class, DownloadStateEncoder.INSTANCE);
        b.registerEncoder(DownloadStatus.class, DownloadStatusEncoder.INSTANCE);
        b.registerEncoder(DownloadError.class, DownloadErrorEncoder.INSTANCE);
        b.registerEncoder(DownloadProgress.class, DownloadProgressEncoder.INSTANCE);
        b.registerEncoder(DownloadRequest.class, DownloadRequestEncoder.INSTANCE);
        b.registerEncoder(DownloadResponse.class, DownloadResponseEncoder.INSTANCE);
        b.registerEncoder(DownloadSummary.class, DownloadSummaryEncoder.INSTANCE);
        b.registerEncoder(SessionInfo.class, SessionInfoEncoder.INSTANCE);
        b.registerEncoder(SessionStats.class, SessionStatsEncoder.INSTANCE);
        b.registerEncoder(SessionOptions.class, SessionOptionsEncoder.INSTANCE);
        b.registerEncoder(FrameInfo.class, FrameInfoEncoder.INSTANCE);
        b.registerEncoder(FrameStats.class, FrameStatsEncoder.INSTANCE);
        b.registerEncoder(Shape.class, ShapeEncoder.INSTANCE);
        // SessionMaintainThread, and AsyncTaskCallback two lines below, map to encoders of the
        // same throwing form.
        b.registerEncoder(SessionMaintainThread.class, SessionMaintainThreadEncoder.INSTANCE);
        b.registerEncoder(BatchInfo.class, BatchInfoEncoder.INSTANCE);
        b.registerEncoder(BatchState.class, BatchStateEncoder.INSTANCE);
        b.registerEncoder(AsyncTaskCallback.class, AsyncTaskCallbackEncoder.INSTANCE);
        b.registerEncoder(ThemeXml.class, ThemeXmlEncoder.INSTANCE);
        b.registerEncoder(TextTag.class, TextTagEncoder.INSTANCE);
        b.registerEncoder(QueueState.class, QueueStateEncoder.INSTANCE);
        b.registerEncoder(Skin.class, SkinEncoder.INSTANCE);
        b.registerEncoder(QueueInfo.class, QueueInfoEncoder.INSTANCE);
        b.registerEncoder(QueueOptions.class, QueueOptionsEncoder.INSTANCE);
        b.registerEncoder(TaskInfo.class, TaskInfoEncoder.INSTANCE);
        b.registerEncoder(UrlInfo.class, UrlInfoEncoder.INSTANCE);
        b.registerEncoder(TaskResult.class, TaskResultEncoder.INSTANCE);
        b.registerEncoder(TaskOptions.class, TaskOptionsEncoder.INSTANCE);
        b.registerEncoder(UploadInfo.class, UploadInfoEncoder.INSTANCE);
        b.registerEncoder(UserInfo.class, UserInfoEncoder.INSTANCE);
        b.registerEncoder(UploadResult.class, UploadResultEncoder.INSTANCE);
        b.registerEncoder(UploadOptions.class, UploadOptionsEncoder.INSTANCE);
        // ShutdownInfo is the one class bound to NullEncoder rather than to an encoder named after
        // it; that encoder also throws from encode.
        b.registerEncoder(ShutdownInfo.class, NullEncoder.INSTANCE);
        b.registerEncoder(StartupInfo.class, StartupInfoEncoder.INSTANCE);
        b.registerEncoder(ConfigInfo.class, ConfigInfoEncoder.INSTANCE);
    }

    private EncoderRegistry() {
    }
}
