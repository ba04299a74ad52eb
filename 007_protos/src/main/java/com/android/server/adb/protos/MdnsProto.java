package com.android.server.adb.protos;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MdnsProto {
	private static final Descriptors.Descriptor internal_static_adb_proto_MdnsServices_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_MdnsServices_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_adb_proto_ServiceAdbTcp_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_ServiceAdbTcp_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_adb_proto_ServiceAdbTls_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_ServiceAdbTls_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_adb_proto_ServiceAdbPairing_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_ServiceAdbPairing_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_adb_proto_MdnsService_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_MdnsService_fieldAccessorTable;
	private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[] {"\n\u0010proto/mdns.proto\u0012\tadb.proto\"\u0088\u0001\n\fMdnsServices\u0012%\n\u0003tcp\u0018\u0001 \u0003(\u000b2\u0018.adb.proto.ServiceAdbTcp\u0012%\n\u0003tls\u0018\u0002 \u0003(\u000b2\u0018.adb.proto.ServiceAdbTls\u0012*\n\u0004pair\u0018\u0003 \u0003(\u000b2\u001c.adb.proto.ServiceAdbPairing\"8\n\rServiceAdbTcp\u0012'\n\u0007service\u0018\u0001 \u0001(\u000b2\u0016.adb.proto.MdnsService\"N\n\rServiceAdbTls\u0012'\n\u0007service\u0018\u0001 \u0001(\u000b2\u0016.adb.proto.MdnsService\u0012\u0014\n\fknown_device\u0018\u0002 \u0001(\b\"<\n\u0011ServiceAdbPairing\u0012'\n\u0007service\u0018\u0001 \u0001(\u000b2\u0016.adb.proto.MdnsService\"\u008c\u0003\n\u000bMdnsService\u0012\u0010\n\binstance\u0018\u0001 \u0001(\t\u0012\u000f\n\u0007service\u0018\u0002 \u0001(\t\u0012\u000e\n\u0006domain\u0018\u0003 \u0001(\t\u0012\u0011\n\u0004ipv4\u0018\u0004 \u0001(\tH\0\u0088\u0001\u0001\u0012\f\n\u0004ipv6\u0018\u0005 \u0003(\t\u0012\f\n\u0004port\u0018\u0006 \u0001(\r\u0012\u0019\n\fdevice_model\u0018\u0007 \u0001(\tH\u0001\u0088\u0001\u0001\u0012#\n\u0016build_version_sdk_full\u0018\b \u0001(\tH\u0002\u0088\u0001\u0001\u0012\u0017\n\ngiven_name\u0018\t \u0001(\tH\u0003\u0088\u0001\u0001\u0012\u0013\n\u0006serial\u0018\n \u0001(\tH\u0004\u0088\u0001\u0001\u0012!\n\u0014mdns_service_version\u0018\u000b \u0001(\tH\u0005\u0088\u0001\u0001\u0012\u0015\n\bhostname\u0018\f \u0001(\tH\u0006\u0088\u0001\u0001B\u0007\n\u0005_ipv4B\u000f\n\r_device_modelB\u0019\n\u0017_build_version_sdk_fullB\r\n\u000b_given_nameB\t\n\u0007_serialB\u0017\n\u0015_mdns_service_versionB\u000b\n\t_hostnameB*\n\u001dcom.android.server.adb.protosB\tMdnsProtob\u0006proto3"},
			new Descriptors.FileDescriptor[0]);

	static {
		internal_static_adb_proto_MdnsServices_descriptor = getDescriptor().getMessageTypes().get(0);
		internal_static_adb_proto_MdnsServices_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_adb_proto_MdnsServices_descriptor,
				new String[] {"Tcp", "Tls", "Pair"});
		internal_static_adb_proto_ServiceAdbTcp_descriptor = getDescriptor().getMessageTypes().get(1);
		internal_static_adb_proto_ServiceAdbTcp_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_adb_proto_ServiceAdbTcp_descriptor,
				new String[] {"Service"});
		internal_static_adb_proto_ServiceAdbTls_descriptor = getDescriptor().getMessageTypes().get(2);
		internal_static_adb_proto_ServiceAdbTls_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_adb_proto_ServiceAdbTls_descriptor,
				new String[] {"Service", "KnownDevice"});
		internal_static_adb_proto_ServiceAdbPairing_descriptor = getDescriptor().getMessageTypes().get(3);
		internal_static_adb_proto_ServiceAdbPairing_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_adb_proto_ServiceAdbPairing_descriptor,
				new String[] {"Service"});
		internal_static_adb_proto_MdnsService_descriptor = getDescriptor().getMessageTypes().get(4);
		internal_static_adb_proto_MdnsService_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_adb_proto_MdnsService_descriptor,
				new String[] {"Instance", "Service", "Domain", "Ipv4", "Ipv6", "Port", "DeviceModel",
				"BuildVersionSdkFull", "GivenName", "Serial", "MdnsServiceVersion", "Hostname"});
	}

	private MdnsProto() {
	}

	public static void registerAllExtensions(final ExtensionRegistryLite registry) {
	}

	public static void registerAllExtensions(final ExtensionRegistry registry) {
		registerAllExtensions((ExtensionRegistryLite) registry);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	public interface MdnsServiceOrBuilder extends MessageOrBuilder {

		String getInstance();

		ByteString getInstanceBytes();

		String getService();

		ByteString getServiceBytes();

		String getDomain();

		ByteString getDomainBytes();

		boolean hasIpv4();

		String getIpv4();

		ByteString getIpv4Bytes();

		List<String> getIpv6List();

		int getIpv6Count();

		String getIpv6(int index);

		ByteString getIpv6Bytes(int index);

		int getPort();

		boolean hasDeviceModel();

		String getDeviceModel();

		ByteString getDeviceModelBytes();

		boolean hasBuildVersionSdkFull();

		String getBuildVersionSdkFull();

		ByteString getBuildVersionSdkFullBytes();

		boolean hasGivenName();

		String getGivenName();

		ByteString getGivenNameBytes();

		boolean hasSerial();

		String getSerial();

		ByteString getSerialBytes();

		boolean hasMdnsServiceVersion();

		String getMdnsServiceVersion();

		ByteString getMdnsServiceVersionBytes();

		boolean hasHostname();

		String getHostname();

		ByteString getHostnameBytes();
	}

	public static final class MdnsService
	extends GeneratedMessageV3
	implements MdnsServiceOrBuilder {

		public static final int INSTANCE_FIELD_NUMBER = 1;
		public static final int SERVICE_FIELD_NUMBER = 2;
		public static final int DOMAIN_FIELD_NUMBER = 3;
		public static final int IPV4_FIELD_NUMBER = 4;
		public static final int IPV6_FIELD_NUMBER = 5;
		public static final int PORT_FIELD_NUMBER = 6;
		public static final int DEVICE_MODEL_FIELD_NUMBER = 7;
		public static final int BUILD_VERSION_SDK_FULL_FIELD_NUMBER = 8;
		public static final int GIVEN_NAME_FIELD_NUMBER = 9;
		public static final int SERIAL_FIELD_NUMBER = 10;
		public static final int MDNS_SERVICE_VERSION_FIELD_NUMBER = 11;
		public static final int HOSTNAME_FIELD_NUMBER = 12;
		private static final long serialVersionUID = 0L;
		private static final MdnsService DEFAULT_INSTANCE;
		private static final Parser<MdnsService> PARSER;
		public static Parser<MdnsService> parser() {
			return PARSER;
		}

		@Override
		public Parser<MdnsService> getParserForType() {
			return PARSER;
		}

		public MdnsService getDefaultInstanceForType() {
			return DEFAULT_INSTANCE;
		}

		private int bitField0_;
		private volatile Object instance_ = "";
		private volatile Object service_ = "";
		private volatile Object domain_ = "";
		private volatile Object ipv4_ = "";
		private LazyStringArrayList ipv6_ = LazyStringArrayList.emptyList();
		private int port_;
		private volatile Object deviceModel_ = "";
		private volatile Object buildVersionSdkFull_ = "";
		private volatile Object givenName_ = "";
		private volatile Object serial_ = "";
		private volatile Object mdnsServiceVersion_ = "";
		private volatile Object hostname_ = "";
		private byte memoizedIsInitialized;
		private MdnsService(final GeneratedMessageV3.Builder<?> builder) {
			super((GeneratedMessageV3.Builder)builder);
			memoizedIsInitialized = -1;
		}

		private MdnsService() {
			memoizedIsInitialized = -1;
			instance_ = "";
			service_ = "";
			domain_ = "";
			ipv4_ = "";
			ipv6_ = LazyStringArrayList.emptyList();
			deviceModel_ = "";
			buildVersionSdkFull_ = "";
			givenName_ = "";
			serial_ = "";
			mdnsServiceVersion_ = "";
			hostname_ = "";
		}

		protected Object newInstance(final GeneratedMessageV3.UnusedPrivateParameter unused) {
			return new MdnsService();
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return MdnsProto.internal_static_adb_proto_MdnsService_descriptor;
		}

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return MdnsProto.internal_static_adb_proto_MdnsService_fieldAccessorTable.ensureFieldAccessorsInitialized(MdnsService.class, Builder.class);
		}

		public String getInstance() {
			final Object ref = instance_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			instance_ = s;
			return s;
		}

		public ByteString getInstanceBytes() {
			final Object ref = instance_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				instance_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public String getService() {
			final Object ref = service_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			service_ = s;
			return s;
		}

		public ByteString getServiceBytes() {
			final Object ref = service_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				service_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public String getDomain() {
			final Object ref = domain_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			domain_ = s;
			return s;
		}

		public ByteString getDomainBytes() {
			final Object ref = domain_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				domain_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public boolean hasIpv4() {
			return (bitField0_ & 0x1) != 0x0;
		}

		public String getIpv4() {
			final Object ref = ipv4_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			ipv4_ = s;
			return s;
		}

		public ByteString getIpv4Bytes() {
			final Object ref = ipv4_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				ipv4_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public ProtocolStringList getIpv6List() {
			return ipv6_;
		}

		public int getIpv6Count() {
			return ipv6_.size();
		}

		public String getIpv6(final int index) {
			return ipv6_.get(index);
		}

		public ByteString getIpv6Bytes(final int index) {
			return ipv6_.getByteString(index);
		}

		public int getPort() {
			return port_;
		}

		public boolean hasDeviceModel() {
			return (bitField0_ & 0x2) != 0x0;
		}

		public String getDeviceModel() {
			final Object ref = deviceModel_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			deviceModel_ = s;
			return s;
		}

		public ByteString getDeviceModelBytes() {
			final Object ref = deviceModel_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				deviceModel_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public boolean hasBuildVersionSdkFull() {
			return (bitField0_ & 0x4) != 0x0;
		}

		public String getBuildVersionSdkFull() {
			final Object ref = buildVersionSdkFull_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			buildVersionSdkFull_ = s;
			return s;
		}

		public ByteString getBuildVersionSdkFullBytes() {
			final Object ref = buildVersionSdkFull_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				buildVersionSdkFull_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public boolean hasGivenName() {
			return (bitField0_ & 0x8) != 0x0;
		}

		public String getGivenName() {
			final Object ref = givenName_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			givenName_ = s;
			return s;
		}

		public ByteString getGivenNameBytes() {
			final Object ref = givenName_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				givenName_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public boolean hasSerial() {
			return (bitField0_ & 0x10) != 0x0;
		}

		public String getSerial() {
			final Object ref = serial_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			serial_ = s;
			return s;
		}

		public ByteString getSerialBytes() {
			final Object ref = serial_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				serial_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public boolean hasMdnsServiceVersion() {
			return (bitField0_ & 0x20) != 0x0;
		}

		public String getMdnsServiceVersion() {
			final Object ref = mdnsServiceVersion_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			mdnsServiceVersion_ = s;
			return s;
		}

		public ByteString getMdnsServiceVersionBytes() {
			final Object ref = mdnsServiceVersion_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				mdnsServiceVersion_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public boolean hasHostname() {
			return (bitField0_ & 0x40) != 0x0;
		}

		public String getHostname() {
			final Object ref = hostname_;
			if (ref instanceof String) {
				return (String)ref;
			}
			final ByteString bs = (ByteString)ref;
			final String s = bs.toStringUtf8();
			hostname_ = s;
			return s;
		}

		public ByteString getHostnameBytes() {
			final Object ref = hostname_;
			if (ref instanceof String) {
				final ByteString b = ByteString.copyFromUtf8((String)ref);
				hostname_ = b;
				return b;
			}
			return (ByteString)ref;
		}

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			isInitialized = 1;
			memoizedIsInitialized = isInitialized;
			return true;
		}

		public void writeTo(final CodedOutputStream output) throws IOException {
			if (!GeneratedMessageV3.isStringEmpty(instance_)) {
				GeneratedMessageV3.writeString(output, 1, instance_);
			}
			if (!GeneratedMessageV3.isStringEmpty(service_)) {
				GeneratedMessageV3.writeString(output, 2, service_);
			}
			if (!GeneratedMessageV3.isStringEmpty(domain_)) {
				GeneratedMessageV3.writeString(output, 3, domain_);
			}
			if ((bitField0_ & 0x1) != 0x0) {
				GeneratedMessageV3.writeString(output, 4, ipv4_);
			}
			for (int i = 0; i < ipv6_.size(); ++i) {
				GeneratedMessageV3.writeString(output, 5, ipv6_.getRaw(i));
			}
			if (port_ != 0) {
				output.writeUInt32(6, port_);
			}
			if ((bitField0_ & 0x2) != 0x0) {
				GeneratedMessageV3.writeString(output, 7, deviceModel_);
			}
			if ((bitField0_ & 0x4) != 0x0) {
				GeneratedMessageV3.writeString(output, 8, buildVersionSdkFull_);
			}
			if ((bitField0_ & 0x8) != 0x0) {
				GeneratedMessageV3.writeString(output, 9, givenName_);
			}
			if ((bitField0_ & 0x10) != 0x0) {
				GeneratedMessageV3.writeString(output, 10, serial_);
			}
			if ((bitField0_ & 0x20) != 0x0) {
				GeneratedMessageV3.writeString(output, 11, mdnsServiceVersion_);
			}
			if ((bitField0_ & 0x40) != 0x0) {
				GeneratedMessageV3.writeString(output, 12, hostname_);
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if (!GeneratedMessageV3.isStringEmpty(instance_)) {
				size += GeneratedMessageV3.computeStringSize(1, instance_);
			}
			if (!GeneratedMessageV3.isStringEmpty(service_)) {
				size += GeneratedMessageV3.computeStringSize(2, service_);
			}
			if (!GeneratedMessageV3.isStringEmpty(domain_)) {
				size += GeneratedMessageV3.computeStringSize(3, domain_);
			}
			if ((bitField0_ & 0x1) != 0x0) {
				size += GeneratedMessageV3.computeStringSize(4, ipv4_);
			}
			int dataSize = 0;
			for (int i = 0; i < ipv6_.size(); ++i) {
				dataSize += computeStringSizeNoTag(ipv6_.getRaw(i));
			}
			size = size + dataSize + 1 * getIpv6List().size();
			if (port_ != 0) {
				size += CodedOutputStream.computeUInt32Size(6, port_);
			}
			if ((bitField0_ & 0x2) != 0x0) {
				size += GeneratedMessageV3.computeStringSize(7, deviceModel_);
			}
			if ((bitField0_ & 0x4) != 0x0) {
				size += GeneratedMessageV3.computeStringSize(8, buildVersionSdkFull_);
			}
			if ((bitField0_ & 0x8) != 0x0) {
				size += GeneratedMessageV3.computeStringSize(9, givenName_);
			}
			if ((bitField0_ & 0x10) != 0x0) {
				size += GeneratedMessageV3.computeStringSize(10, serial_);
			}
			if ((bitField0_ & 0x20) != 0x0) {
				size += GeneratedMessageV3.computeStringSize(11, mdnsServiceVersion_);
			}
			if ((bitField0_ & 0x40) != 0x0) {
				size += GeneratedMessageV3.computeStringSize(12, hostname_);
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSize = size;
			return size;
		}

		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof MdnsService)) {
				return super.equals(obj);
			}
			final MdnsService other = (MdnsService)obj;
			if (!getInstance().equals(other.getInstance())) {
				return false;
			}
			if (!getService().equals(other.getService())) {
				return false;
			}
			if (!getDomain().equals(other.getDomain())) {
				return false;
			}
			if (hasIpv4() != other.hasIpv4()) {
				return false;
			}
			if (hasIpv4() && !getIpv4().equals(other.getIpv4())) {
				return false;
			}
			if (!getIpv6List().equals(other.getIpv6List())) {
				return false;
			}
			if (getPort() != other.getPort()) {
				return false;
			}
			if (hasDeviceModel() != other.hasDeviceModel()) {
				return false;
			}
			if (hasDeviceModel() && !getDeviceModel().equals(other.getDeviceModel())) {
				return false;
			}
			if (hasBuildVersionSdkFull() != other.hasBuildVersionSdkFull()) {
				return false;
			}
			if (hasBuildVersionSdkFull() && !getBuildVersionSdkFull().equals(other.getBuildVersionSdkFull())) {
				return false;
			}
			if (hasGivenName() != other.hasGivenName()) {
				return false;
			}
			if (hasGivenName() && !getGivenName().equals(other.getGivenName())) {
				return false;
			}
			if (hasSerial() != other.hasSerial()) {
				return false;
			}
			if (hasSerial() && !getSerial().equals(other.getSerial())) {
				return false;
			}
			if (hasMdnsServiceVersion() != other.hasMdnsServiceVersion()) {
				return false;
			}
			if (hasMdnsServiceVersion() && !getMdnsServiceVersion().equals(other.getMdnsServiceVersion())) {
				return false;
			}
			if (hasHostname() != other.hasHostname()) {
				return false;
			}
			if (hasHostname() && !getHostname().equals(other.getHostname())) {
				return false;
			}
			return getUnknownFields().equals(other.getUnknownFields());
		}

		public int hashCode() {
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			int hash = 41;
			hash = 19 * hash + getDescriptor().hashCode();
			hash = 37 * hash + 1;
			hash = 53 * hash + getInstance().hashCode();
			hash = 37 * hash + 2;
			hash = 53 * hash + getService().hashCode();
			hash = 37 * hash + 3;
			hash = 53 * hash + getDomain().hashCode();
			if (hasIpv4()) {
				hash = 37 * hash + 4;
				hash = 53 * hash + getIpv4().hashCode();
			}
			if (getIpv6Count() > 0) {
				hash = 37 * hash + 5;
				hash = 53 * hash + getIpv6List().hashCode();
			}
			hash = 37 * hash + 6;
			hash = 53 * hash + getPort();
			if (hasDeviceModel()) {
				hash = 37 * hash + 7;
				hash = 53 * hash + getDeviceModel().hashCode();
			}
			if (hasBuildVersionSdkFull()) {
				hash = 37 * hash + 8;
				hash = 53 * hash + getBuildVersionSdkFull().hashCode();
			}
			if (hasGivenName()) {
				hash = 37 * hash + 9;
				hash = 53 * hash + getGivenName().hashCode();
			}
			if (hasSerial()) {
				hash = 37 * hash + 10;
				hash = 53 * hash + getSerial().hashCode();
			}
			if (hasMdnsServiceVersion()) {
				hash = 37 * hash + 11;
				hash = 53 * hash + getMdnsServiceVersion().hashCode();
			}
			if (hasHostname()) {
				hash = 37 * hash + 12;
				hash = 53 * hash + getHostname().hashCode();
			}
			hash = 29 * hash + getUnknownFields().hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		public static MdnsService parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return (MdnsService)MdnsService.PARSER.parseFrom(data);
		}

		public static MdnsService parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (MdnsService)MdnsService.PARSER.parseFrom(data, extensionRegistry);
		}

		public static MdnsService parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return (MdnsService)MdnsService.PARSER.parseFrom(data);
		}

		public static MdnsService parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (MdnsService)MdnsService.PARSER.parseFrom(data, extensionRegistry);
		}

		public static MdnsService parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return (MdnsService)MdnsService.PARSER.parseFrom(data);
		}

		public static MdnsService parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (MdnsService)MdnsService.PARSER.parseFrom(data, extensionRegistry);
		}

		public static MdnsService parseFrom(final InputStream input) throws IOException {
			return (MdnsService)GeneratedMessageV3.parseWithIOException(MdnsService.PARSER, input);
		}

		public static MdnsService parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (MdnsService)GeneratedMessageV3.parseWithIOException(MdnsService.PARSER, input, extensionRegistry);
		}

		public static MdnsService parseDelimitedFrom(final InputStream input) throws IOException {
			return (MdnsService)GeneratedMessageV3.parseDelimitedWithIOException(MdnsService.PARSER, input);
		}

		public static MdnsService parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (MdnsService)GeneratedMessageV3.parseDelimitedWithIOException(MdnsService.PARSER, input, extensionRegistry);
		}

		public static MdnsService parseFrom(final CodedInputStream input) throws IOException {
			return (MdnsService)GeneratedMessageV3.parseWithIOException(MdnsService.PARSER, input);
		}

		public static MdnsService parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (MdnsService)GeneratedMessageV3.parseWithIOException(MdnsService.PARSER, input, extensionRegistry);
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return MdnsService.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final MdnsService prototype) {
			return MdnsService.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return (this == MdnsService.DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
		}

		protected Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
			return new Builder(parent);
		}

		public static MdnsService getDefaultInstance() {
			return MdnsService.DEFAULT_INSTANCE;
		}

		static {
			DEFAULT_INSTANCE = new MdnsService();
			PARSER = new AbstractParser<MdnsService>() {
				public MdnsService parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					final Builder builder = MdnsService.newBuilder();
					try {
						builder.mergeFrom(input, extensionRegistry);
					}
					catch (InvalidProtocolBufferException e) {
						throw e.setUnfinishedMessage(builder.buildPartial());
					}
					catch (UninitializedMessageException e2) {
						throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
					}
					catch (IOException e3) {
						throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
					}
					return builder.buildPartial();
				}
			};
		}

		public static final class Builder
		extends GeneratedMessageV3.Builder<Builder>
		implements MdnsServiceOrBuilder {
			private int bitField0_;
			private Object instance_;
			private Object service_;
			private Object domain_;
			private Object ipv4_;
			private LazyStringArrayList ipv6_;
			private int port_;
			private Object deviceModel_;
			private Object buildVersionSdkFull_;
			private Object givenName_;
			private Object serial_;
			private Object mdnsServiceVersion_;
			private Object hostname_;
			public static final Descriptors.Descriptor getDescriptor() {
				return MdnsProto.internal_static_adb_proto_MdnsService_descriptor;
			}

			@Override
			protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
				return MdnsProto.internal_static_adb_proto_MdnsService_fieldAccessorTable.ensureFieldAccessorsInitialized(MdnsService.class, Builder.class);
			}

			private Builder() {
				instance_ = "";
				service_ = "";
				domain_ = "";
				ipv4_ = "";
				ipv6_ = LazyStringArrayList.emptyList();
				deviceModel_ = "";
				buildVersionSdkFull_ = "";
				givenName_ = "";
				serial_ = "";
				mdnsServiceVersion_ = "";
				hostname_ = "";
			}

			private Builder(final GeneratedMessageV3.BuilderParent parent) {
				super(parent);
				instance_ = "";
				service_ = "";
				domain_ = "";
				ipv4_ = "";
				ipv6_ = LazyStringArrayList.emptyList();
				deviceModel_ = "";
				buildVersionSdkFull_ = "";
				givenName_ = "";
				serial_ = "";
				mdnsServiceVersion_ = "";
				hostname_ = "";
			}

			@Override
			public Builder clear() {
				super.clear();
				bitField0_ = 0;
				instance_ = "";
				service_ = "";
				domain_ = "";
				ipv4_ = "";
				ipv6_ = LazyStringArrayList.emptyList();
				port_ = 0;
				deviceModel_ = "";
				buildVersionSdkFull_ = "";
				givenName_ = "";
				serial_ = "";
				mdnsServiceVersion_ = "";
				hostname_ = "";
				return this;
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return MdnsProto.internal_static_adb_proto_MdnsService_descriptor;
			}

			public MdnsService getDefaultInstanceForType() {
				return MdnsService.getDefaultInstance();
			}

			public MdnsService build() {
				final MdnsService result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public MdnsService buildPartial() {
				final MdnsService result = new MdnsService(this);
				if (bitField0_ != 0) {
					buildPartial0(result);
				}
				onBuilt();
				return result;
			}

			// Builder bits follow field order; the message only keeps presence bits for optional fields.
			private void buildPartial0(MdnsService result) {
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) != 0x0) {
					result.instance_ = instance_;
				}
				if ((from_bitField0_ & 0x2) != 0x0) {
					result.service_ = service_;
				}
				if ((from_bitField0_ & 0x4) != 0x0) {
					result.domain_ = domain_;
				}
				if ((from_bitField0_ & 0x8) != 0x0) {
					result.ipv4_ = ipv4_;
					to_bitField0_ |= 0x1;
				}
				if ((from_bitField0_ & 0x10) != 0x0) {
					ipv6_.makeImmutable();
					result.ipv6_ = ipv6_;
				}
				if ((from_bitField0_ & 0x20) != 0x0) {
					result.port_ = port_;
				}
				if ((from_bitField0_ & 0x40) != 0x0) {
					result.deviceModel_ = deviceModel_;
					to_bitField0_ |= 0x2;
				}
				if ((from_bitField0_ & 0x80) != 0x0) {
					result.buildVersionSdkFull_ = buildVersionSdkFull_;
					to_bitField0_ |= 0x4;
				}
				if ((from_bitField0_ & 0x100) != 0x0) {
					result.givenName_ = givenName_;
					to_bitField0_ |= 0x8;
				}
				if ((from_bitField0_ & 0x200) != 0x0) {
					result.serial_ = serial_;
					to_bitField0_ |= 0x10;
				}
				if ((from_bitField0_ & 0x400) != 0x0) {
					result.mdnsServiceVersion_ = mdnsServiceVersion_;
					to_bitField0_ |= 0x20;
				}
				if ((from_bitField0_ & 0x800) != 0x0) {
					result.hostname_ = hostname_;
					to_bitField0_ |= 0x40;
				}
				result.bitField0_ |= to_bitField0_;
			}

			public Builder clone() {
				return (Builder)super.clone();
			}

			public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.setField(field, value);
			}

			public Builder clearField(final Descriptors.FieldDescriptor field) {
				return (Builder)super.clearField(field);
			}

			public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
				return (Builder)super.clearOneof(oneof);
			}

			public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
				return (Builder)super.setRepeatedField(field, index, value);
			}

			public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.addRepeatedField(field, value);
			}

			public Builder mergeFrom(final Message other) {
				if (other instanceof MdnsService) {
					return mergeFrom((MdnsService)other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(final MdnsService other) {
				if (other == MdnsService.getDefaultInstance()) {
					return this;
				}
				if (!other.getInstance().isEmpty()) {
					instance_ = other.instance_;
					bitField0_ |= 0x1;
					onChanged();
				}
				if (!other.getService().isEmpty()) {
					service_ = other.service_;
					bitField0_ |= 0x2;
					onChanged();
				}
				if (!other.getDomain().isEmpty()) {
					domain_ = other.domain_;
					bitField0_ |= 0x4;
					onChanged();
				}
				if (other.hasIpv4()) {
					ipv4_ = other.ipv4_;
					bitField0_ |= 0x8;
					onChanged();
				}
				if (!other.ipv6_.isEmpty()) {
					if (ipv6_.isEmpty()) {
						ipv6_ = other.ipv6_;
						bitField0_ |= 0x10;
					}
					else {
						ensureIpv6IsMutable();
						ipv6_.addAll(other.ipv6_);
					}
					onChanged();
				}
				if (other.getPort() != 0) {
					setPort(other.getPort());
				}
				if (other.hasDeviceModel()) {
					deviceModel_ = other.deviceModel_;
					bitField0_ |= 0x40;
					onChanged();
				}
				if (other.hasBuildVersionSdkFull()) {
					buildVersionSdkFull_ = other.buildVersionSdkFull_;
					bitField0_ |= 0x80;
					onChanged();
				}
				if (other.hasGivenName()) {
					givenName_ = other.givenName_;
					bitField0_ |= 0x100;
					onChanged();
				}
				if (other.hasSerial()) {
					serial_ = other.serial_;
					bitField0_ |= 0x200;
					onChanged();
				}
				if (other.hasMdnsServiceVersion()) {
					mdnsServiceVersion_ = other.mdnsServiceVersion_;
					bitField0_ |= 0x400;
					onChanged();
				}
				if (other.hasHostname()) {
					hostname_ = other.hostname_;
					bitField0_ |= 0x800;
					onChanged();
				}
				this.mergeUnknownFields(other.getUnknownFields());
				onChanged();
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						final int tag = input.readTag();
						switch (tag) {
							case 0: {
								done = true;
								break;
							}
							case 10: {
								instance_ = input.readStringRequireUtf8();
								bitField0_ |= 0x1;
								break;
							}
							case 18: {
								service_ = input.readStringRequireUtf8();
								bitField0_ |= 0x2;
								break;
							}
							case 26: {
								domain_ = input.readStringRequireUtf8();
								bitField0_ |= 0x4;
								break;
							}
							case 34: {
								ipv4_ = input.readStringRequireUtf8();
								bitField0_ |= 0x8;
								break;
							}
							case 42: {
								final String tmpRef = input.readStringRequireUtf8();
								ensureIpv6IsMutable();
								ipv6_.add(tmpRef);
								break;
							}
							case 48: {
								port_ = input.readUInt32();
								bitField0_ |= 0x20;
								break;
							}
							case 58: {
								deviceModel_ = input.readStringRequireUtf8();
								bitField0_ |= 0x40;
								break;
							}
							case 66: {
								buildVersionSdkFull_ = input.readStringRequireUtf8();
								bitField0_ |= 0x80;
								break;
							}
							case 74: {
								givenName_ = input.readStringRequireUtf8();
								bitField0_ |= 0x100;
								break;
							}
							case 82: {
								serial_ = input.readStringRequireUtf8();
								bitField0_ |= 0x200;
								break;
							}
							case 90: {
								mdnsServiceVersion_ = input.readStringRequireUtf8();
								bitField0_ |= 0x400;
								break;
							}
							case 98: {
								hostname_ = input.readStringRequireUtf8();
								bitField0_ |= 0x800;
								break;
							}
							default: {
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true;
								}
								break;
							}
						}
					}
				}
				catch (InvalidProtocolBufferException e) {
					throw e.unwrapIOException();
				}
				finally {
					onChanged();
				}
				return this;
			}

			public String getInstance() {
				final Object ref = instance_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					instance_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getInstanceBytes() {
				final Object ref = instance_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					instance_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setInstance(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				instance_ = value;
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public Builder clearInstance() {
				instance_ = MdnsService.getDefaultInstance().getInstance();
				bitField0_ &= 0xFFFFFFFE;
				onChanged();
				return this;
			}

			public Builder setInstanceBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				instance_ = value;
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public String getService() {
				final Object ref = service_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					service_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getServiceBytes() {
				final Object ref = service_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					service_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setService(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				service_ = value;
				bitField0_ |= 0x2;
				onChanged();
				return this;
			}

			public Builder clearService() {
				service_ = MdnsService.getDefaultInstance().getService();
				bitField0_ &= 0xFFFFFFFD;
				onChanged();
				return this;
			}

			public Builder setServiceBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				service_ = value;
				bitField0_ |= 0x2;
				onChanged();
				return this;
			}

			public String getDomain() {
				final Object ref = domain_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					domain_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getDomainBytes() {
				final Object ref = domain_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					domain_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setDomain(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				domain_ = value;
				bitField0_ |= 0x4;
				onChanged();
				return this;
			}

			public Builder clearDomain() {
				domain_ = MdnsService.getDefaultInstance().getDomain();
				bitField0_ &= 0xFFFFFFFB;
				onChanged();
				return this;
			}

			public Builder setDomainBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				domain_ = value;
				bitField0_ |= 0x4;
				onChanged();
				return this;
			}

			public boolean hasIpv4() {
				return (bitField0_ & 0x8) != 0x0;
			}

			public String getIpv4() {
				final Object ref = ipv4_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					ipv4_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getIpv4Bytes() {
				final Object ref = ipv4_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					ipv4_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setIpv4(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				ipv4_ = value;
				bitField0_ |= 0x8;
				onChanged();
				return this;
			}

			public Builder clearIpv4() {
				ipv4_ = MdnsService.getDefaultInstance().getIpv4();
				bitField0_ &= 0xFFFFFFF7;
				onChanged();
				return this;
			}

			public Builder setIpv4Bytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				ipv4_ = value;
				bitField0_ |= 0x8;
				onChanged();
				return this;
			}

			private void ensureIpv6IsMutable() {
				if (!ipv6_.isModifiable()) {
					ipv6_ = new LazyStringArrayList(ipv6_);
				}
				bitField0_ |= 0x10;
			}

			public ProtocolStringList getIpv6List() {
				ipv6_.makeImmutable();
				return ipv6_;
			}

			public int getIpv6Count() {
				return ipv6_.size();
			}

			public String getIpv6(final int index) {
				return ipv6_.get(index);
			}

			public ByteString getIpv6Bytes(final int index) {
				return ipv6_.getByteString(index);
			}

			public Builder setIpv6(final int index, final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				ensureIpv6IsMutable();
				ipv6_.set(index, value);
				bitField0_ |= 0x10;
				onChanged();
				return this;
			}

			public Builder addIpv6(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				ensureIpv6IsMutable();
				ipv6_.add(value);
				bitField0_ |= 0x10;
				onChanged();
				return this;
			}

			public Builder addAllIpv6(final Iterable<String> values) {
				ensureIpv6IsMutable();
				AbstractMessageLite.Builder.addAll(values, ipv6_);
				bitField0_ |= 0x10;
				onChanged();
				return this;
			}

			public Builder clearIpv6() {
				ipv6_ = LazyStringArrayList.emptyList();
				bitField0_ &= 0xFFFFFFEF;
				onChanged();
				return this;
			}

			public Builder addIpv6Bytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				ensureIpv6IsMutable();
				ipv6_.add(value);
				bitField0_ |= 0x10;
				onChanged();
				return this;
			}

			public int getPort() {
				return port_;
			}

			public Builder setPort(final int value) {
				bitField0_ |= 0x20;
				port_ = value;
				onChanged();
				return this;
			}

			public Builder clearPort() {
				bitField0_ &= 0xFFFFFFDF;
				port_ = 0;
				onChanged();
				return this;
			}

			public boolean hasDeviceModel() {
				return (bitField0_ & 0x40) != 0x0;
			}

			public String getDeviceModel() {
				final Object ref = deviceModel_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					deviceModel_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getDeviceModelBytes() {
				final Object ref = deviceModel_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					deviceModel_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setDeviceModel(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				deviceModel_ = value;
				bitField0_ |= 0x40;
				onChanged();
				return this;
			}

			public Builder clearDeviceModel() {
				deviceModel_ = MdnsService.getDefaultInstance().getDeviceModel();
				bitField0_ &= 0xFFFFFFBF;
				onChanged();
				return this;
			}

			public Builder setDeviceModelBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				deviceModel_ = value;
				bitField0_ |= 0x40;
				onChanged();
				return this;
			}

			public boolean hasBuildVersionSdkFull() {
				return (bitField0_ & 0x80) != 0x0;
			}

			public String getBuildVersionSdkFull() {
				final Object ref = buildVersionSdkFull_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					buildVersionSdkFull_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getBuildVersionSdkFullBytes() {
				final Object ref = buildVersionSdkFull_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					buildVersionSdkFull_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setBuildVersionSdkFull(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				buildVersionSdkFull_ = value;
				bitField0_ |= 0x80;
				onChanged();
				return this;
			}

			public Builder clearBuildVersionSdkFull() {
				buildVersionSdkFull_ = MdnsService.getDefaultInstance().getBuildVersionSdkFull();
				bitField0_ &= 0xFFFFFF7F;
				onChanged();
				return this;
			}

			public Builder setBuildVersionSdkFullBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				buildVersionSdkFull_ = value;
				bitField0_ |= 0x80;
				onChanged();
				return this;
			}

			public boolean hasGivenName() {
				return (bitField0_ & 0x100) != 0x0;
			}

			public String getGivenName() {
				final Object ref = givenName_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					givenName_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getGivenNameBytes() {
				final Object ref = givenName_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					givenName_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setGivenName(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				givenName_ = value;
				bitField0_ |= 0x100;
				onChanged();
				return this;
			}

			public Builder clearGivenName() {
				givenName_ = MdnsService.getDefaultInstance().getGivenName();
				bitField0_ &= 0xFFFFFEFF;
				onChanged();
				return this;
			}

			public Builder setGivenNameBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				givenName_ = value;
				bitField0_ |= 0x100;
				onChanged();
				return this;
			}

			public boolean hasSerial() {
				return (bitField0_ & 0x200) != 0x0;
			}

			public String getSerial() {
				final Object ref = serial_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					serial_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getSerialBytes() {
				final Object ref = serial_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					serial_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setSerial(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				serial_ = value;
				bitField0_ |= 0x200;
				onChanged();
				return this;
			}

			public Builder clearSerial() {
				serial_ = MdnsService.getDefaultInstance().getSerial();
				bitField0_ &= 0xFFFFFDFF;
				onChanged();
				return this;
			}

			public Builder setSerialBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				serial_ = value;
				bitField0_ |= 0x200;
				onChanged();
				return this;
			}

			public boolean hasMdnsServiceVersion() {
				return (bitField0_ & 0x400) != 0x0;
			}

			public String getMdnsServiceVersion() {
				final Object ref = mdnsServiceVersion_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					mdnsServiceVersion_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getMdnsServiceVersionBytes() {
				final Object ref = mdnsServiceVersion_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					mdnsServiceVersion_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setMdnsServiceVersion(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				mdnsServiceVersion_ = value;
				bitField0_ |= 0x400;
				onChanged();
				return this;
			}

			public Builder clearMdnsServiceVersion() {
				mdnsServiceVersion_ = MdnsService.getDefaultInstance().getMdnsServiceVersion();
				bitField0_ &= 0xFFFFFBFF;
				onChanged();
				return this;
			}

			public Builder setMdnsServiceVersionBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				mdnsServiceVersion_ = value;
				bitField0_ |= 0x400;
				onChanged();
				return this;
			}

			public boolean hasHostname() {
				return (bitField0_ & 0x800) != 0x0;
			}

			public String getHostname() {
				final Object ref = hostname_;
				if (!(ref instanceof String)) {
					final ByteString bs = (ByteString)ref;
					final String s = bs.toStringUtf8();
					hostname_ = s;
					return s;
				}
				return (String)ref;
			}

			public ByteString getHostnameBytes() {
				final Object ref = hostname_;
				if (ref instanceof String) {
					final ByteString b = ByteString.copyFromUtf8((String)ref);
					hostname_ = b;
					return b;
				}
				return (ByteString)ref;
			}

			public Builder setHostname(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				hostname_ = value;
				bitField0_ |= 0x800;
				onChanged();
				return this;
			}

			public Builder clearHostname() {
				hostname_ = MdnsService.getDefaultInstance().getHostname();
				bitField0_ &= 0xFFFFF7FF;
				onChanged();
				return this;
			}

			public Builder setHostnameBytes(final ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				checkByteStringIsUtf8(value);
				hostname_ = value;
				bitField0_ |= 0x800;
				onChanged();
				return this;
			}

			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.setUnknownFields(unknownFields);
			}

			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.mergeUnknownFields(unknownFields);
			}

		}
	}

	public interface ServiceAdbPairingOrBuilder
	extends MessageOrBuilder {

		boolean hasService();

		MdnsService getService();

		MdnsServiceOrBuilder getServiceOrBuilder();
	}

	public static final class ServiceAdbPairing
	extends GeneratedMessageV3
	implements ServiceAdbPairingOrBuilder {

		public static final int SERVICE_FIELD_NUMBER = 1;
		private static final long serialVersionUID = 0L;
		private static final ServiceAdbPairing DEFAULT_INSTANCE;
		private static final Parser<ServiceAdbPairing> PARSER;
		public static Parser<ServiceAdbPairing> parser() {
			return ServiceAdbPairing.PARSER;
		}

		@Override
		public Parser<ServiceAdbPairing> getParserForType() {
			return ServiceAdbPairing.PARSER;
		}

		public ServiceAdbPairing getDefaultInstanceForType() {
			return ServiceAdbPairing.DEFAULT_INSTANCE;
		}

		private int bitField0_;
		private MdnsService service_;
		private byte memoizedIsInitialized;
		private ServiceAdbPairing(final GeneratedMessageV3.Builder<?> builder) {
			super((GeneratedMessageV3.Builder)builder);
			memoizedIsInitialized = -1;
		}

		private ServiceAdbPairing() {
			memoizedIsInitialized = -1;
		}

		protected Object newInstance(final GeneratedMessageV3.UnusedPrivateParameter unused) {
			return new ServiceAdbPairing();
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return MdnsProto.internal_static_adb_proto_ServiceAdbPairing_descriptor;
		}

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return MdnsProto.internal_static_adb_proto_ServiceAdbPairing_fieldAccessorTable.ensureFieldAccessorsInitialized(ServiceAdbPairing.class, Builder.class);
		}

		public boolean hasService() {
			return (bitField0_ & 0x1) != 0x0;
		}

		public MdnsService getService() {
			return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
		}

		public MdnsServiceOrBuilder getServiceOrBuilder() {
			return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
		}

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			isInitialized = 1;
			memoizedIsInitialized = isInitialized;
			return true;
		}

		public void writeTo(final CodedOutputStream output) throws IOException {
			if ((bitField0_ & 0x1) != 0x0) {
				output.writeMessage(1, getService());
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 0x1) != 0x0) {
				size += CodedOutputStream.computeMessageSize(1, getService());
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSize = size;
			return size;
		}

		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof ServiceAdbPairing)) {
				return super.equals(obj);
			}
			final ServiceAdbPairing other = (ServiceAdbPairing)obj;
			if (hasService() != other.hasService()) {
				return false;
			}
			if (hasService() && !getService().equals(other.getService())) {
				return false;
			}
			return getUnknownFields().equals(other.getUnknownFields());
		}

		public int hashCode() {
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			int hash = 41;
			hash = 19 * hash + getDescriptor().hashCode();
			if (hasService()) {
				hash = 37 * hash + 1;
				hash = 53 * hash + getService().hashCode();
			}
			hash = 29 * hash + getUnknownFields().hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		public static ServiceAdbPairing parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return (ServiceAdbPairing)ServiceAdbPairing.PARSER.parseFrom(data);
		}

		public static ServiceAdbPairing parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbPairing)ServiceAdbPairing.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbPairing parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return (ServiceAdbPairing)ServiceAdbPairing.PARSER.parseFrom(data);
		}

		public static ServiceAdbPairing parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbPairing)ServiceAdbPairing.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbPairing parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return (ServiceAdbPairing)ServiceAdbPairing.PARSER.parseFrom(data);
		}

		public static ServiceAdbPairing parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbPairing)ServiceAdbPairing.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbPairing parseFrom(final InputStream input) throws IOException {
			return (ServiceAdbPairing)GeneratedMessageV3.parseWithIOException(ServiceAdbPairing.PARSER, input);
		}

		public static ServiceAdbPairing parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbPairing)GeneratedMessageV3.parseWithIOException(ServiceAdbPairing.PARSER, input, extensionRegistry);
		}

		public static ServiceAdbPairing parseDelimitedFrom(final InputStream input) throws IOException {
			return (ServiceAdbPairing)GeneratedMessageV3.parseDelimitedWithIOException(ServiceAdbPairing.PARSER, input);
		}

		public static ServiceAdbPairing parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbPairing)GeneratedMessageV3.parseDelimitedWithIOException(ServiceAdbPairing.PARSER, input, extensionRegistry);
		}

		public static ServiceAdbPairing parseFrom(final CodedInputStream input) throws IOException {
			return (ServiceAdbPairing)GeneratedMessageV3.parseWithIOException(ServiceAdbPairing.PARSER, input);
		}

		public static ServiceAdbPairing parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbPairing)GeneratedMessageV3.parseWithIOException(ServiceAdbPairing.PARSER, input, extensionRegistry);
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return ServiceAdbPairing.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final ServiceAdbPairing prototype) {
			return ServiceAdbPairing.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return (this == ServiceAdbPairing.DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
		}

		protected Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
			return new Builder(parent);
		}

		public static ServiceAdbPairing getDefaultInstance() {
			return ServiceAdbPairing.DEFAULT_INSTANCE;
		}

		static {
			DEFAULT_INSTANCE = new ServiceAdbPairing();
			PARSER = new AbstractParser<ServiceAdbPairing>() {
				public ServiceAdbPairing parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					final Builder builder = ServiceAdbPairing.newBuilder();
					try {
						builder.mergeFrom(input, extensionRegistry);
					}
					catch (InvalidProtocolBufferException e) {
						throw e.setUnfinishedMessage(builder.buildPartial());
					}
					catch (UninitializedMessageException e2) {
						throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
					}
					catch (IOException e3) {
						throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
					}
					return builder.buildPartial();
				}
			};
		}

		public static final class Builder
		extends GeneratedMessageV3.Builder<Builder>
		implements ServiceAdbPairingOrBuilder {
			private int bitField0_;
			private MdnsService service_;
			private SingleFieldBuilderV3<MdnsService, MdnsService.Builder, MdnsServiceOrBuilder> serviceBuilder_;
			public static final Descriptors.Descriptor getDescriptor() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbPairing_descriptor;
			}

			@Override
			protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbPairing_fieldAccessorTable.ensureFieldAccessorsInitialized(ServiceAdbPairing.class, Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(final GeneratedMessageV3.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (ServiceAdbPairing.alwaysUseFieldBuilders) {
					getServiceFieldBuilder();
				}
			}

			@Override
			public Builder clear() {
				super.clear();
				bitField0_ = 0;
				service_ = null;
				if (serviceBuilder_ != null) {
					serviceBuilder_.dispose();
					serviceBuilder_ = null;
				}
				return this;
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbPairing_descriptor;
			}

			public ServiceAdbPairing getDefaultInstanceForType() {
				return ServiceAdbPairing.getDefaultInstance();
			}

			public ServiceAdbPairing build() {
				final ServiceAdbPairing result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public ServiceAdbPairing buildPartial() {
				final ServiceAdbPairing result = new ServiceAdbPairing(this);
				if (bitField0_ != 0) {
					buildPartial0(result);
				}
				onBuilt();
				return result;
			}

			private void buildPartial0(final ServiceAdbPairing result) {
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) != 0x0) {
					result.service_ = ((serviceBuilder_ == null) ? service_ : serviceBuilder_.build());
					to_bitField0_ |= 0x1;
				}
				result.bitField0_ |= to_bitField0_;
			}

			public Builder clone() {
				return (Builder)super.clone();
			}

			public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.setField(field, value);
			}

			public Builder clearField(final Descriptors.FieldDescriptor field) {
				return (Builder)super.clearField(field);
			}

			public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
				return (Builder)super.clearOneof(oneof);
			}

			public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
				return (Builder)super.setRepeatedField(field, index, value);
			}

			public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.addRepeatedField(field, value);
			}

			public Builder mergeFrom(final Message other) {
				if (other instanceof ServiceAdbPairing) {
					return mergeFrom((ServiceAdbPairing)other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(final ServiceAdbPairing other) {
				if (other == ServiceAdbPairing.getDefaultInstance()) {
					return this;
				}
				if (other.hasService()) {
					mergeService(other.getService());
				}
				this.mergeUnknownFields(other.getUnknownFields());
				onChanged();
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						final int tag = input.readTag();
						switch (tag) {
							case 0: {
								done = true;
								break;
							}
							case 10: {
								input.readMessage(getServiceFieldBuilder().getBuilder(), extensionRegistry);
								bitField0_ |= 0x1;
								break;
							}
							default: {
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true;
									break;
								}
								break;
							}
						}
					}
				}
				catch (InvalidProtocolBufferException e) {
					throw e.unwrapIOException();
				}
				finally {
					onChanged();
				}
				return this;
			}

			public boolean hasService() {
				return (bitField0_ & 0x1) != 0x0;
			}

			public MdnsService getService() {
				if (serviceBuilder_ == null) {
					return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
				}
				return serviceBuilder_.getMessage();
			}

			public Builder setService(final MdnsService value) {
				if (serviceBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					service_ = value;
				}
				else {
					serviceBuilder_.setMessage(value);
				}
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public Builder setService(final MdnsService.Builder builderForValue) {
				if (serviceBuilder_ == null) {
					service_ = builderForValue.build();
				}
				else {
					serviceBuilder_.setMessage(builderForValue.build());
				}
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public Builder mergeService(final MdnsService value) {
				if (serviceBuilder_ == null) {
					if ((bitField0_ & 0x1) != 0x0 && service_ != null && service_ != MdnsService.getDefaultInstance()) {
						getServiceBuilder().mergeFrom(value);
					}
					else {
						service_ = value;
					}
				}
				else {
					serviceBuilder_.mergeFrom(value);
				}
				if (service_ != null) {
					bitField0_ |= 0x1;
					onChanged();
				}
				return this;
			}

			public Builder clearService() {
				bitField0_ &= 0xFFFFFFFE;
				service_ = null;
				if (serviceBuilder_ != null) {
					serviceBuilder_.dispose();
					serviceBuilder_ = null;
				}
				onChanged();
				return this;
			}

			public MdnsService.Builder getServiceBuilder() {
				bitField0_ |= 0x1;
				onChanged();
				return getServiceFieldBuilder().getBuilder();
			}

			public MdnsServiceOrBuilder getServiceOrBuilder() {
				if (serviceBuilder_ != null) {
					return serviceBuilder_.getMessageOrBuilder();
				}
				return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
			}

			private SingleFieldBuilderV3<MdnsService, MdnsService.Builder, MdnsServiceOrBuilder> getServiceFieldBuilder() {
				if (serviceBuilder_ == null) {
					serviceBuilder_ = new SingleFieldBuilderV3<>(getService(), getParentForChildren(), isClean());
					service_ = null;
				}
				return serviceBuilder_;
			}

			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.setUnknownFields(unknownFields);
			}

			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.mergeUnknownFields(unknownFields);
			}

		}
	}

	public interface ServiceAdbTlsOrBuilder
	extends MessageOrBuilder {

		boolean hasService();

		MdnsService getService();

		MdnsServiceOrBuilder getServiceOrBuilder();

		boolean getKnownDevice();
	}

	public static final class ServiceAdbTls
	extends GeneratedMessageV3
	implements ServiceAdbTlsOrBuilder {

		public static final int SERVICE_FIELD_NUMBER = 1;
		public static final int KNOWN_DEVICE_FIELD_NUMBER = 2;
		private static final long serialVersionUID = 0L;
		private static final ServiceAdbTls DEFAULT_INSTANCE;
		private static final Parser<ServiceAdbTls> PARSER;
		public static Parser<ServiceAdbTls> parser() {
			return ServiceAdbTls.PARSER;
		}

		@Override
		public Parser<ServiceAdbTls> getParserForType() {
			return ServiceAdbTls.PARSER;
		}

		public ServiceAdbTls getDefaultInstanceForType() {
			return ServiceAdbTls.DEFAULT_INSTANCE;
		}

		private int bitField0_;
		private MdnsService service_;
		private boolean knownDevice_;
		private byte memoizedIsInitialized;
		private ServiceAdbTls(final GeneratedMessageV3.Builder<?> builder) {
			super((GeneratedMessageV3.Builder)builder);
			memoizedIsInitialized = -1;
		}

		private ServiceAdbTls() {
			knownDevice_ = false;
			memoizedIsInitialized = -1;
		}

		protected Object newInstance(final GeneratedMessageV3.UnusedPrivateParameter unused) {
			return new ServiceAdbTls();
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return MdnsProto.internal_static_adb_proto_ServiceAdbTls_descriptor;
		}

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return MdnsProto.internal_static_adb_proto_ServiceAdbTls_fieldAccessorTable.ensureFieldAccessorsInitialized(ServiceAdbTls.class, Builder.class);
		}

		public boolean hasService() {
			return (bitField0_ & 0x1) != 0x0;
		}

		public MdnsService getService() {
			return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
		}

		public MdnsServiceOrBuilder getServiceOrBuilder() {
			return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
		}

		public boolean getKnownDevice() {
			return knownDevice_;
		}

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			isInitialized = 1;
			memoizedIsInitialized = isInitialized;
			return true;
		}

		public void writeTo(final CodedOutputStream output) throws IOException {
			if ((bitField0_ & 0x1) != 0x0) {
				output.writeMessage(1, getService());
			}
			if (knownDevice_) {
				output.writeBool(2, knownDevice_);
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 0x1) != 0x0) {
				size += CodedOutputStream.computeMessageSize(1, getService());
			}
			if (knownDevice_) {
				size += CodedOutputStream.computeBoolSize(2, knownDevice_);
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSize = size;
			return size;
		}

		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof ServiceAdbTls)) {
				return super.equals(obj);
			}
			final ServiceAdbTls other = (ServiceAdbTls)obj;
			if (hasService() != other.hasService()) {
				return false;
			}
			if (hasService() && !getService().equals(other.getService())) {
				return false;
			}
			if (getKnownDevice() != other.getKnownDevice()) {
				return false;
			}
			return getUnknownFields().equals(other.getUnknownFields());
		}

		public int hashCode() {
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			int hash = 41;
			hash = 19 * hash + getDescriptor().hashCode();
			if (hasService()) {
				hash = 37 * hash + 1;
				hash = 53 * hash + getService().hashCode();
			}
			hash = 37 * hash + 2;
			hash = 53 * hash + Internal.hashBoolean(getKnownDevice());
			hash = 29 * hash + getUnknownFields().hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		public static ServiceAdbTls parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return (ServiceAdbTls)ServiceAdbTls.PARSER.parseFrom(data);
		}

		public static ServiceAdbTls parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbTls)ServiceAdbTls.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbTls parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return (ServiceAdbTls)ServiceAdbTls.PARSER.parseFrom(data);
		}

		public static ServiceAdbTls parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbTls)ServiceAdbTls.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbTls parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return (ServiceAdbTls)ServiceAdbTls.PARSER.parseFrom(data);
		}

		public static ServiceAdbTls parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbTls)ServiceAdbTls.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbTls parseFrom(final InputStream input) throws IOException {
			return (ServiceAdbTls)GeneratedMessageV3.parseWithIOException(ServiceAdbTls.PARSER, input);
		}

		public static ServiceAdbTls parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbTls)GeneratedMessageV3.parseWithIOException(ServiceAdbTls.PARSER, input, extensionRegistry);
		}

		public static ServiceAdbTls parseDelimitedFrom(final InputStream input) throws IOException {
			return (ServiceAdbTls)GeneratedMessageV3.parseDelimitedWithIOException(ServiceAdbTls.PARSER, input);
		}

		public static ServiceAdbTls parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbTls)GeneratedMessageV3.parseDelimitedWithIOException(ServiceAdbTls.PARSER, input, extensionRegistry);
		}

		public static ServiceAdbTls parseFrom(final CodedInputStream input) throws IOException {
			return (ServiceAdbTls)GeneratedMessageV3.parseWithIOException(ServiceAdbTls.PARSER, input);
		}

		public static ServiceAdbTls parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbTls)GeneratedMessageV3.parseWithIOException(ServiceAdbTls.PARSER, input, extensionRegistry);
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return ServiceAdbTls.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final ServiceAdbTls prototype) {
			return ServiceAdbTls.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return (this == ServiceAdbTls.DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
		}

		protected Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
			return new Builder(parent);
		}

		public static ServiceAdbTls getDefaultInstance() {
			return ServiceAdbTls.DEFAULT_INSTANCE;
		}

		static {
			DEFAULT_INSTANCE = new ServiceAdbTls();
			PARSER = new AbstractParser<ServiceAdbTls>() {
				public ServiceAdbTls parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					final Builder builder = ServiceAdbTls.newBuilder();
					try {
						builder.mergeFrom(input, extensionRegistry);
					}
					catch (InvalidProtocolBufferException e) {
						throw e.setUnfinishedMessage(builder.buildPartial());
					}
					catch (UninitializedMessageException e2) {
						throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
					}
					catch (IOException e3) {
						throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
					}
					return builder.buildPartial();
				}
			};
		}

		public static final class Builder
		extends GeneratedMessageV3.Builder<Builder>
		implements ServiceAdbTlsOrBuilder {
			private int bitField0_;
			private MdnsService service_;
			private SingleFieldBuilderV3<MdnsService, MdnsService.Builder, MdnsServiceOrBuilder> serviceBuilder_;
			private boolean knownDevice_;
			public static final Descriptors.Descriptor getDescriptor() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbTls_descriptor;
			}

			@Override
			protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbTls_fieldAccessorTable.ensureFieldAccessorsInitialized(ServiceAdbTls.class, Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(final GeneratedMessageV3.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (ServiceAdbTls.alwaysUseFieldBuilders) {
					getServiceFieldBuilder();
				}
			}

			@Override
			public Builder clear() {
				super.clear();
				bitField0_ = 0;
				service_ = null;
				if (serviceBuilder_ != null) {
					serviceBuilder_.dispose();
					serviceBuilder_ = null;
				}
				knownDevice_ = false;
				return this;
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbTls_descriptor;
			}

			public ServiceAdbTls getDefaultInstanceForType() {
				return ServiceAdbTls.getDefaultInstance();
			}

			public ServiceAdbTls build() {
				final ServiceAdbTls result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public ServiceAdbTls buildPartial() {
				final ServiceAdbTls result = new ServiceAdbTls(this);
				if (bitField0_ != 0) {
					buildPartial0(result);
				}
				onBuilt();
				return result;
			}

			private void buildPartial0(final ServiceAdbTls result) {
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) != 0x0) {
					result.service_ = ((serviceBuilder_ == null) ? service_ : serviceBuilder_.build());
					to_bitField0_ |= 0x1;
				}
				if ((from_bitField0_ & 0x2) != 0x0) {
					result.knownDevice_ = knownDevice_;
				}
				result.bitField0_ |= to_bitField0_;
			}

			public Builder clone() {
				return (Builder)super.clone();
			}

			public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.setField(field, value);
			}

			public Builder clearField(final Descriptors.FieldDescriptor field) {
				return (Builder)super.clearField(field);
			}

			public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
				return (Builder)super.clearOneof(oneof);
			}

			public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
				return (Builder)super.setRepeatedField(field, index, value);
			}

			public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.addRepeatedField(field, value);
			}

			public Builder mergeFrom(final Message other) {
				if (other instanceof ServiceAdbTls) {
					return mergeFrom((ServiceAdbTls)other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(final ServiceAdbTls other) {
				if (other == ServiceAdbTls.getDefaultInstance()) {
					return this;
				}
				if (other.hasService()) {
					mergeService(other.getService());
				}
				if (other.getKnownDevice()) {
					setKnownDevice(other.getKnownDevice());
				}
				this.mergeUnknownFields(other.getUnknownFields());
				onChanged();
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						final int tag = input.readTag();
						switch (tag) {
							case 0: {
								done = true;
								break;
							}
							case 10: {
								input.readMessage(getServiceFieldBuilder().getBuilder(), extensionRegistry);
								bitField0_ |= 0x1;
								break;
							}
							case 16: {
								knownDevice_ = input.readBool();
								bitField0_ |= 0x2;
								break;
							}
							default: {
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true;
									break;
								}
								break;
							}
						}
					}
				}
				catch (InvalidProtocolBufferException e) {
					throw e.unwrapIOException();
				}
				finally {
					onChanged();
				}
				return this;
			}

			public boolean hasService() {
				return (bitField0_ & 0x1) != 0x0;
			}

			public MdnsService getService() {
				if (serviceBuilder_ == null) {
					return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
				}
				return serviceBuilder_.getMessage();
			}

			public Builder setService(final MdnsService value) {
				if (serviceBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					service_ = value;
				}
				else {
					serviceBuilder_.setMessage(value);
				}
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public Builder setService(final MdnsService.Builder builderForValue) {
				if (serviceBuilder_ == null) {
					service_ = builderForValue.build();
				}
				else {
					serviceBuilder_.setMessage(builderForValue.build());
				}
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public Builder mergeService(final MdnsService value) {
				if (serviceBuilder_ == null) {
					if ((bitField0_ & 0x1) != 0x0 && service_ != null && service_ != MdnsService.getDefaultInstance()) {
						getServiceBuilder().mergeFrom(value);
					}
					else {
						service_ = value;
					}
				}
				else {
					serviceBuilder_.mergeFrom(value);
				}
				if (service_ != null) {
					bitField0_ |= 0x1;
					onChanged();
				}
				return this;
			}

			public Builder clearService() {
				bitField0_ &= 0xFFFFFFFE;
				service_ = null;
				if (serviceBuilder_ != null) {
					serviceBuilder_.dispose();
					serviceBuilder_ = null;
				}
				onChanged();
				return this;
			}

			public MdnsService.Builder getServiceBuilder() {
				bitField0_ |= 0x1;
				onChanged();
				return getServiceFieldBuilder().getBuilder();
			}

			public MdnsServiceOrBuilder getServiceOrBuilder() {
				if (serviceBuilder_ != null) {
					return serviceBuilder_.getMessageOrBuilder();
				}
				return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
			}

			private SingleFieldBuilderV3<MdnsService, MdnsService.Builder, MdnsServiceOrBuilder> getServiceFieldBuilder() {
				if (serviceBuilder_ == null) {
					serviceBuilder_ = new SingleFieldBuilderV3<>(getService(), getParentForChildren(), isClean());
					service_ = null;
				}
				return serviceBuilder_;
			}

			public boolean getKnownDevice() {
				return knownDevice_;
			}

			public Builder setKnownDevice(final boolean value) {
				knownDevice_ = value;
				bitField0_ |= 0x2;
				onChanged();
				return this;
			}

			public Builder clearKnownDevice() {
				bitField0_ &= 0xFFFFFFFD;
				knownDevice_ = false;
				onChanged();
				return this;
			}

			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.setUnknownFields(unknownFields);
			}

			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.mergeUnknownFields(unknownFields);
			}

		}
	}

	public interface ServiceAdbTcpOrBuilder
	extends MessageOrBuilder {

		boolean hasService();

		MdnsService getService();

		MdnsServiceOrBuilder getServiceOrBuilder();
	}

	public static final class ServiceAdbTcp
	extends GeneratedMessageV3
	implements ServiceAdbTcpOrBuilder {

		public static final int SERVICE_FIELD_NUMBER = 1;
		private static final long serialVersionUID = 0L;
		private static final ServiceAdbTcp DEFAULT_INSTANCE;
		private static final Parser<ServiceAdbTcp> PARSER;
		public static Parser<ServiceAdbTcp> parser() {
			return ServiceAdbTcp.PARSER;
		}

		@Override
		public Parser<ServiceAdbTcp> getParserForType() {
			return ServiceAdbTcp.PARSER;
		}

		public ServiceAdbTcp getDefaultInstanceForType() {
			return ServiceAdbTcp.DEFAULT_INSTANCE;
		}

		private int bitField0_;
		private MdnsService service_;
		private byte memoizedIsInitialized;
		private ServiceAdbTcp(final GeneratedMessageV3.Builder<?> builder) {
			super((GeneratedMessageV3.Builder)builder);
			memoizedIsInitialized = -1;
		}

		private ServiceAdbTcp() {
			memoizedIsInitialized = -1;
		}

		protected Object newInstance(final GeneratedMessageV3.UnusedPrivateParameter unused) {
			return new ServiceAdbTcp();
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return MdnsProto.internal_static_adb_proto_ServiceAdbTcp_descriptor;
		}

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return MdnsProto.internal_static_adb_proto_ServiceAdbTcp_fieldAccessorTable.ensureFieldAccessorsInitialized(ServiceAdbTcp.class, Builder.class);
		}

		public boolean hasService() {
			return (bitField0_ & 0x1) != 0x0;
		}

		public MdnsService getService() {
			return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
		}

		public MdnsServiceOrBuilder getServiceOrBuilder() {
			return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
		}

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			isInitialized = 1;
			memoizedIsInitialized = isInitialized;
			return true;
		}

		public void writeTo(final CodedOutputStream output) throws IOException {
			if ((bitField0_ & 0x1) != 0x0) {
				output.writeMessage(1, getService());
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 0x1) != 0x0) {
				size += CodedOutputStream.computeMessageSize(1, getService());
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSize = size;
			return size;
		}

		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof ServiceAdbTcp)) {
				return super.equals(obj);
			}
			final ServiceAdbTcp other = (ServiceAdbTcp)obj;
			if (hasService() != other.hasService()) {
				return false;
			}
			if (hasService() && !getService().equals(other.getService())) {
				return false;
			}
			return getUnknownFields().equals(other.getUnknownFields());
		}

		public int hashCode() {
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			int hash = 41;
			hash = 19 * hash + getDescriptor().hashCode();
			if (hasService()) {
				hash = 37 * hash + 1;
				hash = 53 * hash + getService().hashCode();
			}
			hash = 29 * hash + getUnknownFields().hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		public static ServiceAdbTcp parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return (ServiceAdbTcp)ServiceAdbTcp.PARSER.parseFrom(data);
		}

		public static ServiceAdbTcp parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbTcp)ServiceAdbTcp.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbTcp parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return (ServiceAdbTcp)ServiceAdbTcp.PARSER.parseFrom(data);
		}

		public static ServiceAdbTcp parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbTcp)ServiceAdbTcp.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbTcp parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return (ServiceAdbTcp)ServiceAdbTcp.PARSER.parseFrom(data);
		}

		public static ServiceAdbTcp parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (ServiceAdbTcp)ServiceAdbTcp.PARSER.parseFrom(data, extensionRegistry);
		}

		public static ServiceAdbTcp parseFrom(final InputStream input) throws IOException {
			return (ServiceAdbTcp)GeneratedMessageV3.parseWithIOException(ServiceAdbTcp.PARSER, input);
		}

		public static ServiceAdbTcp parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbTcp)GeneratedMessageV3.parseWithIOException(ServiceAdbTcp.PARSER, input, extensionRegistry);
		}

		public static ServiceAdbTcp parseDelimitedFrom(final InputStream input) throws IOException {
			return (ServiceAdbTcp)GeneratedMessageV3.parseDelimitedWithIOException(ServiceAdbTcp.PARSER, input);
		}

		public static ServiceAdbTcp parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbTcp)GeneratedMessageV3.parseDelimitedWithIOException(ServiceAdbTcp.PARSER, input, extensionRegistry);
		}

		public static ServiceAdbTcp parseFrom(final CodedInputStream input) throws IOException {
			return (ServiceAdbTcp)GeneratedMessageV3.parseWithIOException(ServiceAdbTcp.PARSER, input);
		}

		public static ServiceAdbTcp parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (ServiceAdbTcp)GeneratedMessageV3.parseWithIOException(ServiceAdbTcp.PARSER, input, extensionRegistry);
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return ServiceAdbTcp.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final ServiceAdbTcp prototype) {
			return ServiceAdbTcp.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return (this == ServiceAdbTcp.DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
		}

		protected Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
			return new Builder(parent);
		}

		public static ServiceAdbTcp getDefaultInstance() {
			return ServiceAdbTcp.DEFAULT_INSTANCE;
		}

		static {
			DEFAULT_INSTANCE = new ServiceAdbTcp();
			PARSER = new AbstractParser<ServiceAdbTcp>() {
				public ServiceAdbTcp parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					final Builder builder = ServiceAdbTcp.newBuilder();
					try {
						builder.mergeFrom(input, extensionRegistry);
					}
					catch (InvalidProtocolBufferException e) {
						throw e.setUnfinishedMessage(builder.buildPartial());
					}
					catch (UninitializedMessageException e2) {
						throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
					}
					catch (IOException e3) {
						throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
					}
					return builder.buildPartial();
				}
			};
		}

		public static final class Builder
		extends GeneratedMessageV3.Builder<Builder>
		implements ServiceAdbTcpOrBuilder {
			private int bitField0_;
			private MdnsService service_;
			private SingleFieldBuilderV3<MdnsService, MdnsService.Builder, MdnsServiceOrBuilder> serviceBuilder_;
			public static final Descriptors.Descriptor getDescriptor() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbTcp_descriptor;
			}

			@Override
			protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbTcp_fieldAccessorTable.ensureFieldAccessorsInitialized(ServiceAdbTcp.class, Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(final GeneratedMessageV3.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (ServiceAdbTcp.alwaysUseFieldBuilders) {
					getServiceFieldBuilder();
				}
			}

			@Override
			public Builder clear() {
				super.clear();
				bitField0_ = 0;
				service_ = null;
				if (serviceBuilder_ != null) {
					serviceBuilder_.dispose();
					serviceBuilder_ = null;
				}
				return this;
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return MdnsProto.internal_static_adb_proto_ServiceAdbTcp_descriptor;
			}

			public ServiceAdbTcp getDefaultInstanceForType() {
				return ServiceAdbTcp.getDefaultInstance();
			}

			public ServiceAdbTcp build() {
				final ServiceAdbTcp result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public ServiceAdbTcp buildPartial() {
				final ServiceAdbTcp result = new ServiceAdbTcp(this);
				if (bitField0_ != 0) {
					buildPartial0(result);
				}
				onBuilt();
				return result;
			}

			private void buildPartial0(final ServiceAdbTcp result) {
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) != 0x0) {
					result.service_ = ((serviceBuilder_ == null) ? service_ : serviceBuilder_.build());
					to_bitField0_ |= 0x1;
				}
				result.bitField0_ |= to_bitField0_;
			}

			public Builder clone() {
				return (Builder)super.clone();
			}

			public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.setField(field, value);
			}

			public Builder clearField(final Descriptors.FieldDescriptor field) {
				return (Builder)super.clearField(field);
			}

			public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
				return (Builder)super.clearOneof(oneof);
			}

			public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
				return (Builder)super.setRepeatedField(field, index, value);
			}

			public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.addRepeatedField(field, value);
			}

			public Builder mergeFrom(final Message other) {
				if (other instanceof ServiceAdbTcp) {
					return mergeFrom((ServiceAdbTcp)other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(final ServiceAdbTcp other) {
				if (other == ServiceAdbTcp.getDefaultInstance()) {
					return this;
				}
				if (other.hasService()) {
					mergeService(other.getService());
				}
				this.mergeUnknownFields(other.getUnknownFields());
				onChanged();
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						final int tag = input.readTag();
						switch (tag) {
							case 0: {
								done = true;
								break;
							}
							case 10: {
								input.readMessage(getServiceFieldBuilder().getBuilder(), extensionRegistry);
								bitField0_ |= 0x1;
								break;
							}
							default: {
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true;
									break;
								}
								break;
							}
						}
					}
				}
				catch (InvalidProtocolBufferException e) {
					throw e.unwrapIOException();
				}
				finally {
					onChanged();
				}
				return this;
			}

			public boolean hasService() {
				return (bitField0_ & 0x1) != 0x0;
			}

			public MdnsService getService() {
				if (serviceBuilder_ == null) {
					return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
				}
				return serviceBuilder_.getMessage();
			}

			public Builder setService(final MdnsService value) {
				if (serviceBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					service_ = value;
				}
				else {
					serviceBuilder_.setMessage(value);
				}
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public Builder setService(final MdnsService.Builder builderForValue) {
				if (serviceBuilder_ == null) {
					service_ = builderForValue.build();
				}
				else {
					serviceBuilder_.setMessage(builderForValue.build());
				}
				bitField0_ |= 0x1;
				onChanged();
				return this;
			}

			public Builder mergeService(final MdnsService value) {
				if (serviceBuilder_ == null) {
					if ((bitField0_ & 0x1) != 0x0 && service_ != null && service_ != MdnsService.getDefaultInstance()) {
						getServiceBuilder().mergeFrom(value);
					}
					else {
						service_ = value;
					}
				}
				else {
					serviceBuilder_.mergeFrom(value);
				}
				if (service_ != null) {
					bitField0_ |= 0x1;
					onChanged();
				}
				return this;
			}

			public Builder clearService() {
				bitField0_ &= 0xFFFFFFFE;
				service_ = null;
				if (serviceBuilder_ != null) {
					serviceBuilder_.dispose();
					serviceBuilder_ = null;
				}
				onChanged();
				return this;
			}

			public MdnsService.Builder getServiceBuilder() {
				bitField0_ |= 0x1;
				onChanged();
				return getServiceFieldBuilder().getBuilder();
			}

			public MdnsServiceOrBuilder getServiceOrBuilder() {
				if (serviceBuilder_ != null) {
					return serviceBuilder_.getMessageOrBuilder();
				}
				return (service_ == null) ? MdnsService.getDefaultInstance() : service_;
			}

			private SingleFieldBuilderV3<MdnsService, MdnsService.Builder, MdnsServiceOrBuilder> getServiceFieldBuilder() {
				if (serviceBuilder_ == null) {
					serviceBuilder_ = new SingleFieldBuilderV3<>(getService(), getParentForChildren(), isClean());
					service_ = null;
				}
				return serviceBuilder_;
			}

			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.setUnknownFields(unknownFields);
			}

			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.mergeUnknownFields(unknownFields);
			}

		}
	}

	public interface MdnsServicesOrBuilder
	extends MessageOrBuilder {

		List<ServiceAdbTcp> getTcpList();

		ServiceAdbTcp getTcp(final int index);

		int getTcpCount();

		List<? extends ServiceAdbTcpOrBuilder> getTcpOrBuilderList();

		ServiceAdbTcpOrBuilder getTcpOrBuilder(final int index);

		List<ServiceAdbTls> getTlsList();

		ServiceAdbTls getTls(final int index);

		int getTlsCount();

		List<? extends ServiceAdbTlsOrBuilder> getTlsOrBuilderList();

		ServiceAdbTlsOrBuilder getTlsOrBuilder(final int index);

		List<ServiceAdbPairing> getPairList();

		ServiceAdbPairing getPair(final int index);

		int getPairCount();

		List<? extends ServiceAdbPairingOrBuilder> getPairOrBuilderList();

		ServiceAdbPairingOrBuilder getPairOrBuilder(final int index);
	}

	public static final class MdnsServices
	extends GeneratedMessageV3
	implements MdnsServicesOrBuilder {

		public static final int TCP_FIELD_NUMBER = 1;
		public static final int TLS_FIELD_NUMBER = 2;
		public static final int PAIR_FIELD_NUMBER = 3;
		private static final long serialVersionUID = 0L;
		private static final MdnsServices DEFAULT_INSTANCE;
		private static final Parser<MdnsServices> PARSER;
		public static Parser<MdnsServices> parser() {
			return MdnsServices.PARSER;
		}

		@Override
		public Parser<MdnsServices> getParserForType() {
			return MdnsServices.PARSER;
		}

		public MdnsServices getDefaultInstanceForType() {
			return MdnsServices.DEFAULT_INSTANCE;
		}

		private List<ServiceAdbTcp> tcp_;
		private List<ServiceAdbTls> tls_;
		private List<ServiceAdbPairing> pair_;
		private byte memoizedIsInitialized;
		private MdnsServices(final GeneratedMessageV3.Builder<?> builder) {
			super((GeneratedMessageV3.Builder)builder);
			memoizedIsInitialized = -1;
		}

		private MdnsServices() {
			memoizedIsInitialized = -1;
			tcp_ = Collections.emptyList();
			tls_ = Collections.emptyList();
			pair_ = Collections.emptyList();
		}

		protected Object newInstance(final GeneratedMessageV3.UnusedPrivateParameter unused) {
			return new MdnsServices();
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return MdnsProto.internal_static_adb_proto_MdnsServices_descriptor;
		}

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return MdnsProto.internal_static_adb_proto_MdnsServices_fieldAccessorTable.ensureFieldAccessorsInitialized(MdnsServices.class, Builder.class);
		}

		public List<ServiceAdbTcp> getTcpList() {
			return tcp_;
		}

		public List<? extends ServiceAdbTcpOrBuilder> getTcpOrBuilderList() {
			return tcp_;
		}

		public int getTcpCount() {
			return tcp_.size();
		}

		public ServiceAdbTcp getTcp(final int index) {
			return tcp_.get(index);
		}

		public ServiceAdbTcpOrBuilder getTcpOrBuilder(final int index) {
			return tcp_.get(index);
		}

		public List<ServiceAdbTls> getTlsList() {
			return tls_;
		}

		public List<? extends ServiceAdbTlsOrBuilder> getTlsOrBuilderList() {
			return tls_;
		}

		public int getTlsCount() {
			return tls_.size();
		}

		public ServiceAdbTls getTls(final int index) {
			return tls_.get(index);
		}

		public ServiceAdbTlsOrBuilder getTlsOrBuilder(final int index) {
			return tls_.get(index);
		}

		public List<ServiceAdbPairing> getPairList() {
			return pair_;
		}

		public List<? extends ServiceAdbPairingOrBuilder> getPairOrBuilderList() {
			return pair_;
		}

		public int getPairCount() {
			return pair_.size();
		}

		public ServiceAdbPairing getPair(final int index) {
			return pair_.get(index);
		}

		public ServiceAdbPairingOrBuilder getPairOrBuilder(final int index) {
			return pair_.get(index);
		}

		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}
			isInitialized = 1;
			memoizedIsInitialized = isInitialized;
			return true;
		}

		public void writeTo(final CodedOutputStream output) throws IOException {
			for (int i = 0; i < tcp_.size(); ++i) {
				output.writeMessage(1, tcp_.get(i));
			}
			for (int i = 0; i < tls_.size(); ++i) {
				output.writeMessage(2, tls_.get(i));
			}
			for (int i = 0; i < pair_.size(); ++i) {
				output.writeMessage(3, pair_.get(i));
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			for (int i = 0; i < tcp_.size(); ++i) {
				size += CodedOutputStream.computeMessageSize(1, tcp_.get(i));
			}
			for (int i = 0; i < tls_.size(); ++i) {
				size += CodedOutputStream.computeMessageSize(2, tls_.get(i));
			}
			for (int i = 0; i < pair_.size(); ++i) {
				size += CodedOutputStream.computeMessageSize(3, pair_.get(i));
			}
			size += getUnknownFields().getSerializedSize();
			memoizedSize = size;
			return size;
		}

		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof MdnsServices)) {
				return super.equals(obj);
			}
			final MdnsServices other = (MdnsServices)obj;
			return getTcpList().equals(other.getTcpList()) && getTlsList().equals(other.getTlsList()) && getPairList().equals(other.getPairList()) && getUnknownFields().equals(other.getUnknownFields());
		}

		public int hashCode() {
			if (memoizedHashCode != 0) {
				return memoizedHashCode;
			}
			int hash = 41;
			hash = 19 * hash + getDescriptor().hashCode();
			if (getTcpCount() > 0) {
				hash = 37 * hash + 1;
				hash = 53 * hash + getTcpList().hashCode();
			}
			if (getTlsCount() > 0) {
				hash = 37 * hash + 2;
				hash = 53 * hash + getTlsList().hashCode();
			}
			if (getPairCount() > 0) {
				hash = 37 * hash + 3;
				hash = 53 * hash + getPairList().hashCode();
			}
			hash = 29 * hash + getUnknownFields().hashCode();
			memoizedHashCode = hash;
			return hash;
		}

		public static MdnsServices parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return (MdnsServices)MdnsServices.PARSER.parseFrom(data);
		}

		public static MdnsServices parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (MdnsServices)MdnsServices.PARSER.parseFrom(data, extensionRegistry);
		}

		public static MdnsServices parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return (MdnsServices)MdnsServices.PARSER.parseFrom(data);
		}

		public static MdnsServices parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (MdnsServices)MdnsServices.PARSER.parseFrom(data, extensionRegistry);
		}

		public static MdnsServices parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return (MdnsServices)MdnsServices.PARSER.parseFrom(data);
		}

		public static MdnsServices parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return (MdnsServices)MdnsServices.PARSER.parseFrom(data, extensionRegistry);
		}

		public static MdnsServices parseFrom(final InputStream input) throws IOException {
			return (MdnsServices)GeneratedMessageV3.parseWithIOException(MdnsServices.PARSER, input);
		}

		public static MdnsServices parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (MdnsServices)GeneratedMessageV3.parseWithIOException(MdnsServices.PARSER, input, extensionRegistry);
		}

		public static MdnsServices parseDelimitedFrom(final InputStream input) throws IOException {
			return (MdnsServices)GeneratedMessageV3.parseDelimitedWithIOException(MdnsServices.PARSER, input);
		}

		public static MdnsServices parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (MdnsServices)GeneratedMessageV3.parseDelimitedWithIOException(MdnsServices.PARSER, input, extensionRegistry);
		}

		public static MdnsServices parseFrom(final CodedInputStream input) throws IOException {
			return (MdnsServices)GeneratedMessageV3.parseWithIOException(MdnsServices.PARSER, input);
		}

		public static MdnsServices parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
			return (MdnsServices)GeneratedMessageV3.parseWithIOException(MdnsServices.PARSER, input, extensionRegistry);
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return MdnsServices.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final MdnsServices prototype) {
			return MdnsServices.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return (this == MdnsServices.DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
		}

		protected Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
			return new Builder(parent);
		}

		public static MdnsServices getDefaultInstance() {
			return MdnsServices.DEFAULT_INSTANCE;
		}

		static {
			DEFAULT_INSTANCE = new MdnsServices();
			PARSER = new AbstractParser<MdnsServices>() {
				public MdnsServices parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					final Builder builder = MdnsServices.newBuilder();
					try {
						builder.mergeFrom(input, extensionRegistry);
					}
					catch (InvalidProtocolBufferException e) {
						throw e.setUnfinishedMessage(builder.buildPartial());
					}
					catch (UninitializedMessageException e2) {
						throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
					}
					catch (IOException e3) {
						throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
					}
					return builder.buildPartial();
				}
			};
		}

		public static final class Builder
		extends GeneratedMessageV3.Builder<Builder>
		implements MdnsServicesOrBuilder {
			private int bitField0_;
			private List<ServiceAdbTcp> tcp_;
			private RepeatedFieldBuilderV3<ServiceAdbTcp, ServiceAdbTcp.Builder, ServiceAdbTcpOrBuilder> tcpBuilder_;
			private List<ServiceAdbTls> tls_;
			private RepeatedFieldBuilderV3<ServiceAdbTls, ServiceAdbTls.Builder, ServiceAdbTlsOrBuilder> tlsBuilder_;
			private List<ServiceAdbPairing> pair_;
			private RepeatedFieldBuilderV3<ServiceAdbPairing, ServiceAdbPairing.Builder, ServiceAdbPairingOrBuilder> pairBuilder_;
			public static final Descriptors.Descriptor getDescriptor() {
				return MdnsProto.internal_static_adb_proto_MdnsServices_descriptor;
			}

			@Override
			protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
				return MdnsProto.internal_static_adb_proto_MdnsServices_fieldAccessorTable.ensureFieldAccessorsInitialized(MdnsServices.class, Builder.class);
			}

			private Builder() {
				tcp_ = Collections.emptyList();
				tls_ = Collections.emptyList();
				pair_ = Collections.emptyList();
			}

			private Builder(final GeneratedMessageV3.BuilderParent parent) {
				super(parent);
				tcp_ = Collections.emptyList();
				tls_ = Collections.emptyList();
				pair_ = Collections.emptyList();
			}

			@Override
			public Builder clear() {
				super.clear();
				bitField0_ = 0;
				if (tcpBuilder_ == null) {
					tcp_ = Collections.emptyList();
				}
				else {
					tcp_ = null;
					tcpBuilder_.clear();
				}
				bitField0_ &= 0xFFFFFFFE;
				if (tlsBuilder_ == null) {
					tls_ = Collections.emptyList();
				}
				else {
					tls_ = null;
					tlsBuilder_.clear();
				}
				bitField0_ &= 0xFFFFFFFD;
				if (pairBuilder_ == null) {
					pair_ = Collections.emptyList();
				}
				else {
					pair_ = null;
					pairBuilder_.clear();
				}
				bitField0_ &= 0xFFFFFFFB;
				return this;
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return MdnsProto.internal_static_adb_proto_MdnsServices_descriptor;
			}

			public MdnsServices getDefaultInstanceForType() {
				return MdnsServices.getDefaultInstance();
			}

			public MdnsServices build() {
				final MdnsServices result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public MdnsServices buildPartial() {
				final MdnsServices result = new MdnsServices(this);
				buildPartialRepeatedFields(result);
				if (bitField0_ != 0) {
					buildPartial0(result);
				}
				onBuilt();
				return result;
			}

			private void buildPartialRepeatedFields(final MdnsServices result) {
				if (tcpBuilder_ == null) {
					if ((bitField0_ & 0x1) != 0x0) {
						tcp_ = Collections.unmodifiableList(tcp_);
						bitField0_ &= 0xFFFFFFFE;
					}
					result.tcp_ = tcp_;
				}
				else {
					result.tcp_ = tcpBuilder_.build();
				}
				if (tlsBuilder_ == null) {
					if ((bitField0_ & 0x2) != 0x0) {
						tls_ = Collections.unmodifiableList(tls_);
						bitField0_ &= 0xFFFFFFFD;
					}
					result.tls_ = tls_;
				}
				else {
					result.tls_ = tlsBuilder_.build();
				}
				if (pairBuilder_ == null) {
					if ((bitField0_ & 0x4) != 0x0) {
						pair_ = Collections.unmodifiableList(pair_);
						bitField0_ &= 0xFFFFFFFB;
					}
					result.pair_ = pair_;
				}
				else {
					result.pair_ = pairBuilder_.build();
				}
			}

			private void buildPartial0(final MdnsServices result) {
				int from_bitField0_ = bitField0_;
			}

			public Builder clone() {
				return (Builder)super.clone();
			}

			public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.setField(field, value);
			}

			public Builder clearField(final Descriptors.FieldDescriptor field) {
				return (Builder)super.clearField(field);
			}

			public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
				return (Builder)super.clearOneof(oneof);
			}

			public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
				return (Builder)super.setRepeatedField(field, index, value);
			}

			public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
				return (Builder)super.addRepeatedField(field, value);
			}

			public Builder mergeFrom(final Message other) {
				if (other instanceof MdnsServices) {
					return mergeFrom((MdnsServices)other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(final MdnsServices other) {
				if (other == MdnsServices.getDefaultInstance()) {
					return this;
				}
				if (tcpBuilder_ == null) {
					if (!other.tcp_.isEmpty()) {
						if (tcp_.isEmpty()) {
							tcp_ = other.tcp_;
							bitField0_ &= 0xFFFFFFFE;
						}
						else {
							ensureTcpIsMutable();
							tcp_.addAll(other.tcp_);
						}
						onChanged();
					}
				}
				else if (!other.tcp_.isEmpty()) {
					if (tcpBuilder_.isEmpty()) {
						tcpBuilder_.dispose();
						tcpBuilder_ = null;
						tcp_ = other.tcp_;
						bitField0_ &= 0xFFFFFFFE;
						tcpBuilder_ = (MdnsServices.alwaysUseFieldBuilders ? getTcpFieldBuilder() : null);
					}
					else {
						tcpBuilder_.addAllMessages(other.tcp_);
					}
				}
				if (tlsBuilder_ == null) {
					if (!other.tls_.isEmpty()) {
						if (tls_.isEmpty()) {
							tls_ = other.tls_;
							bitField0_ &= 0xFFFFFFFD;
						}
						else {
							ensureTlsIsMutable();
							tls_.addAll(other.tls_);
						}
						onChanged();
					}
				}
				else if (!other.tls_.isEmpty()) {
					if (tlsBuilder_.isEmpty()) {
						tlsBuilder_.dispose();
						tlsBuilder_ = null;
						tls_ = other.tls_;
						bitField0_ &= 0xFFFFFFFD;
						tlsBuilder_ = (MdnsServices.alwaysUseFieldBuilders ? getTlsFieldBuilder() : null);
					}
					else {
						tlsBuilder_.addAllMessages(other.tls_);
					}
				}
				if (pairBuilder_ == null) {
					if (!other.pair_.isEmpty()) {
						if (pair_.isEmpty()) {
							pair_ = other.pair_;
							bitField0_ &= 0xFFFFFFFB;
						}
						else {
							ensurePairIsMutable();
							pair_.addAll(other.pair_);
						}
						onChanged();
					}
				}
				else if (!other.pair_.isEmpty()) {
					if (pairBuilder_.isEmpty()) {
						pairBuilder_.dispose();
						pairBuilder_ = null;
						pair_ = other.pair_;
						bitField0_ &= 0xFFFFFFFB;
						pairBuilder_ = (MdnsServices.alwaysUseFieldBuilders ? getPairFieldBuilder() : null);
					}
					else {
						pairBuilder_.addAllMessages(other.pair_);
					}
				}
				this.mergeUnknownFields(other.getUnknownFields());
				onChanged();
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						final int tag = input.readTag();
						switch (tag) {
							case 0: {
								done = true;
								break;
							}
							case 10: {
								final ServiceAdbTcp tcp = (ServiceAdbTcp)input.readMessage(ServiceAdbTcp.parser(), extensionRegistry);
								if (tcpBuilder_ == null) {
									ensureTcpIsMutable();
									tcp_.add(tcp);
									break;
								}
								tcpBuilder_.addMessage(tcp);
								break;
							}
							case 18: {
								final ServiceAdbTls tls = (ServiceAdbTls)input.readMessage(ServiceAdbTls.parser(), extensionRegistry);
								if (tlsBuilder_ == null) {
									ensureTlsIsMutable();
									tls_.add(tls);
									break;
								}
								tlsBuilder_.addMessage(tls);
								break;
							}
							case 26: {
								final ServiceAdbPairing pairing = (ServiceAdbPairing)input.readMessage(ServiceAdbPairing.parser(), extensionRegistry);
								if (pairBuilder_ == null) {
									ensurePairIsMutable();
									pair_.add(pairing);
									break;
								}
								pairBuilder_.addMessage(pairing);
								break;
							}
							default: {
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true;
									break;
								}
								break;
							}
						}
					}
				}
				catch (InvalidProtocolBufferException e) {
					throw e.unwrapIOException();
				}
				finally {
					onChanged();
				}
				return this;
			}

			private void ensureTcpIsMutable() {
				if ((bitField0_ & 0x1) == 0x0) {
					tcp_ = new ArrayList<ServiceAdbTcp>(tcp_);
					bitField0_ |= 0x1;
				}
			}

			public List<ServiceAdbTcp> getTcpList() {
				if (tcpBuilder_ == null) {
					return Collections.unmodifiableList(tcp_);
				}
				return tcpBuilder_.getMessageList();
			}

			public int getTcpCount() {
				if (tcpBuilder_ == null) {
					return tcp_.size();
				}
				return tcpBuilder_.getCount();
			}

			public ServiceAdbTcp getTcp(final int index) {
				if (tcpBuilder_ == null) {
					return tcp_.get(index);
				}
				return tcpBuilder_.getMessage(index);
			}

			public Builder setTcp(final int index, final ServiceAdbTcp value) {
				if (tcpBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureTcpIsMutable();
					tcp_.set(index, value);
					onChanged();
				}
				else {
					tcpBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setTcp(final int index, final ServiceAdbTcp.Builder builderForValue) {
				if (tcpBuilder_ == null) {
					ensureTcpIsMutable();
					tcp_.set(index, builderForValue.build());
					onChanged();
				}
				else {
					tcpBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addTcp(final ServiceAdbTcp value) {
				if (tcpBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureTcpIsMutable();
					tcp_.add(value);
					onChanged();
				}
				else {
					tcpBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addTcp(final int index, final ServiceAdbTcp value) {
				if (tcpBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureTcpIsMutable();
					tcp_.add(index, value);
					onChanged();
				}
				else {
					tcpBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addTcp(final ServiceAdbTcp.Builder builderForValue) {
				if (tcpBuilder_ == null) {
					ensureTcpIsMutable();
					tcp_.add(builderForValue.build());
					onChanged();
				}
				else {
					tcpBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addTcp(final int index, final ServiceAdbTcp.Builder builderForValue) {
				if (tcpBuilder_ == null) {
					ensureTcpIsMutable();
					tcp_.add(index, builderForValue.build());
					onChanged();
				}
				else {
					tcpBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllTcp(final Iterable<? extends ServiceAdbTcp> values) {
				if (tcpBuilder_ == null) {
					ensureTcpIsMutable();
					AbstractMessageLite.Builder.addAll(values, tcp_);
					onChanged();
				}
				else {
					tcpBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearTcp() {
				if (tcpBuilder_ == null) {
					tcp_ = Collections.emptyList();
					bitField0_ &= 0xFFFFFFFE;
					onChanged();
				}
				else {
					tcpBuilder_.clear();
				}
				return this;
			}

			public Builder removeTcp(final int index) {
				if (tcpBuilder_ == null) {
					ensureTcpIsMutable();
					tcp_.remove(index);
					onChanged();
				}
				else {
					tcpBuilder_.remove(index);
				}
				return this;
			}

			public ServiceAdbTcp.Builder getTcpBuilder(final int index) {
				return getTcpFieldBuilder().getBuilder(index);
			}

			public ServiceAdbTcpOrBuilder getTcpOrBuilder(final int index) {
				if (tcpBuilder_ == null) {
					return tcp_.get(index);
				}
				return tcpBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends ServiceAdbTcpOrBuilder> getTcpOrBuilderList() {
				if (tcpBuilder_ != null) {
					return tcpBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(tcp_);
			}

			public ServiceAdbTcp.Builder addTcpBuilder() {
				return getTcpFieldBuilder().addBuilder(ServiceAdbTcp.getDefaultInstance());
			}

			public ServiceAdbTcp.Builder addTcpBuilder(final int index) {
				return getTcpFieldBuilder().addBuilder(index, ServiceAdbTcp.getDefaultInstance());
			}

			public List<ServiceAdbTcp.Builder> getTcpBuilderList() {
				return getTcpFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilderV3<ServiceAdbTcp, ServiceAdbTcp.Builder, ServiceAdbTcpOrBuilder> getTcpFieldBuilder() {
				if (tcpBuilder_ == null) {
					tcpBuilder_ = new RepeatedFieldBuilderV3<>(tcp_, (bitField0_ & 0x1) != 0x0, getParentForChildren(), isClean());
					tcp_ = null;
				}
				return tcpBuilder_;
			}

			private void ensureTlsIsMutable() {
				if ((bitField0_ & 0x2) == 0x0) {
					tls_ = new ArrayList<ServiceAdbTls>(tls_);
					bitField0_ |= 0x2;
				}
			}

			public List<ServiceAdbTls> getTlsList() {
				if (tlsBuilder_ == null) {
					return Collections.unmodifiableList(tls_);
				}
				return tlsBuilder_.getMessageList();
			}

			public int getTlsCount() {
				if (tlsBuilder_ == null) {
					return tls_.size();
				}
				return tlsBuilder_.getCount();
			}

			public ServiceAdbTls getTls(final int index) {
				if (tlsBuilder_ == null) {
					return tls_.get(index);
				}
				return tlsBuilder_.getMessage(index);
			}

			public Builder setTls(final int index, final ServiceAdbTls value) {
				if (tlsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureTlsIsMutable();
					tls_.set(index, value);
					onChanged();
				}
				else {
					tlsBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setTls(final int index, final ServiceAdbTls.Builder builderForValue) {
				if (tlsBuilder_ == null) {
					ensureTlsIsMutable();
					tls_.set(index, builderForValue.build());
					onChanged();
				}
				else {
					tlsBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addTls(final ServiceAdbTls value) {
				if (tlsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureTlsIsMutable();
					tls_.add(value);
					onChanged();
				}
				else {
					tlsBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addTls(final int index, final ServiceAdbTls value) {
				if (tlsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureTlsIsMutable();
					tls_.add(index, value);
					onChanged();
				}
				else {
					tlsBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addTls(final ServiceAdbTls.Builder builderForValue) {
				if (tlsBuilder_ == null) {
					ensureTlsIsMutable();
					tls_.add(builderForValue.build());
					onChanged();
				}
				else {
					tlsBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addTls(final int index, final ServiceAdbTls.Builder builderForValue) {
				if (tlsBuilder_ == null) {
					ensureTlsIsMutable();
					tls_.add(index, builderForValue.build());
					onChanged();
				}
				else {
					tlsBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllTls(final Iterable<? extends ServiceAdbTls> values) {
				if (tlsBuilder_ == null) {
					ensureTlsIsMutable();
					AbstractMessageLite.Builder.addAll(values, tls_);
					onChanged();
				}
				else {
					tlsBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearTls() {
				if (tlsBuilder_ == null) {
					tls_ = Collections.emptyList();
					bitField0_ &= 0xFFFFFFFD;
					onChanged();
				}
				else {
					tlsBuilder_.clear();
				}
				return this;
			}

			public Builder removeTls(final int index) {
				if (tlsBuilder_ == null) {
					ensureTlsIsMutable();
					tls_.remove(index);
					onChanged();
				}
				else {
					tlsBuilder_.remove(index);
				}
				return this;
			}

			public ServiceAdbTls.Builder getTlsBuilder(final int index) {
				return getTlsFieldBuilder().getBuilder(index);
			}

			public ServiceAdbTlsOrBuilder getTlsOrBuilder(final int index) {
				if (tlsBuilder_ == null) {
					return tls_.get(index);
				}
				return tlsBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends ServiceAdbTlsOrBuilder> getTlsOrBuilderList() {
				if (tlsBuilder_ != null) {
					return tlsBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(tls_);
			}

			public ServiceAdbTls.Builder addTlsBuilder() {
				return getTlsFieldBuilder().addBuilder(ServiceAdbTls.getDefaultInstance());
			}

			public ServiceAdbTls.Builder addTlsBuilder(final int index) {
				return getTlsFieldBuilder().addBuilder(index, ServiceAdbTls.getDefaultInstance());
			}

			public List<ServiceAdbTls.Builder> getTlsBuilderList() {
				return getTlsFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilderV3<ServiceAdbTls, ServiceAdbTls.Builder, ServiceAdbTlsOrBuilder> getTlsFieldBuilder() {
				if (tlsBuilder_ == null) {
					tlsBuilder_ = new RepeatedFieldBuilderV3<>(tls_, (bitField0_ & 0x2) != 0x0, getParentForChildren(), isClean());
					tls_ = null;
				}
				return tlsBuilder_;
			}

			private void ensurePairIsMutable() {
				if ((bitField0_ & 0x4) == 0x0) {
					pair_ = new ArrayList<ServiceAdbPairing>(pair_);
					bitField0_ |= 0x4;
				}
			}

			public List<ServiceAdbPairing> getPairList() {
				if (pairBuilder_ == null) {
					return Collections.unmodifiableList(pair_);
				}
				return pairBuilder_.getMessageList();
			}

			public int getPairCount() {
				if (pairBuilder_ == null) {
					return pair_.size();
				}
				return pairBuilder_.getCount();
			}

			public ServiceAdbPairing getPair(final int index) {
				if (pairBuilder_ == null) {
					return pair_.get(index);
				}
				return pairBuilder_.getMessage(index);
			}

			public Builder setPair(final int index, final ServiceAdbPairing value) {
				if (pairBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensurePairIsMutable();
					pair_.set(index, value);
					onChanged();
				}
				else {
					pairBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setPair(final int index, final ServiceAdbPairing.Builder builderForValue) {
				if (pairBuilder_ == null) {
					ensurePairIsMutable();
					pair_.set(index, builderForValue.build());
					onChanged();
				}
				else {
					pairBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addPair(final ServiceAdbPairing value) {
				if (pairBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensurePairIsMutable();
					pair_.add(value);
					onChanged();
				}
				else {
					pairBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addPair(final int index, final ServiceAdbPairing value) {
				if (pairBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensurePairIsMutable();
					pair_.add(index, value);
					onChanged();
				}
				else {
					pairBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addPair(final ServiceAdbPairing.Builder builderForValue) {
				if (pairBuilder_ == null) {
					ensurePairIsMutable();
					pair_.add(builderForValue.build());
					onChanged();
				}
				else {
					pairBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addPair(final int index, final ServiceAdbPairing.Builder builderForValue) {
				if (pairBuilder_ == null) {
					ensurePairIsMutable();
					pair_.add(index, builderForValue.build());
					onChanged();
				}
				else {
					pairBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllPair(final Iterable<? extends ServiceAdbPairing> values) {
				if (pairBuilder_ == null) {
					ensurePairIsMutable();
					AbstractMessageLite.Builder.addAll(values, pair_);
					onChanged();
				}
				else {
					pairBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearPair() {
				if (pairBuilder_ == null) {
					pair_ = Collections.emptyList();
					bitField0_ &= 0xFFFFFFFB;
					onChanged();
				}
				else {
					pairBuilder_.clear();
				}
				return this;
			}

			public Builder removePair(final int index) {
				if (pairBuilder_ == null) {
					ensurePairIsMutable();
					pair_.remove(index);
					onChanged();
				}
				else {
					pairBuilder_.remove(index);
				}
				return this;
			}

			public ServiceAdbPairing.Builder getPairBuilder(final int index) {
				return getPairFieldBuilder().getBuilder(index);
			}

			public ServiceAdbPairingOrBuilder getPairOrBuilder(final int index) {
				if (pairBuilder_ == null) {
					return pair_.get(index);
				}
				return pairBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends ServiceAdbPairingOrBuilder> getPairOrBuilderList() {
				if (pairBuilder_ != null) {
					return pairBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(pair_);
			}

			public ServiceAdbPairing.Builder addPairBuilder() {
				return getPairFieldBuilder().addBuilder(ServiceAdbPairing.getDefaultInstance());
			}

			public ServiceAdbPairing.Builder addPairBuilder(final int index) {
				return getPairFieldBuilder().addBuilder(index, ServiceAdbPairing.getDefaultInstance());
			}

			public List<ServiceAdbPairing.Builder> getPairBuilderList() {
				return getPairFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilderV3<ServiceAdbPairing, ServiceAdbPairing.Builder, ServiceAdbPairingOrBuilder> getPairFieldBuilder() {
				if (pairBuilder_ == null) {
					pairBuilder_ = new RepeatedFieldBuilderV3<>(pair_, (bitField0_ & 0x4) != 0x0, getParentForChildren(), isClean());
					pair_ = null;
				}
				return pairBuilder_;
			}

			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.setUnknownFields(unknownFields);
			}

			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return (Builder)super.mergeUnknownFields(unknownFields);
			}

		}
	}
}
