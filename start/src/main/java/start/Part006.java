package start;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UpdateEngine;

import com.android.server.DigiNativeService;
import com.android.server.SystemServiceManager;
import com.android.server.adc.ADCServiceImpl;
import com.android.server.adc.IADCService;
import com.android.server.can.CANServiceImpl;
import com.android.server.can.ICANService;
import com.android.server.cloudconnector.CloudConnectorServiceImpl;
import com.android.server.cloudconnector.ICloudConnectorService;
import com.android.server.ethernet.EthernetService;
import com.android.server.firmwareupdate.FirmwareUpdateServiceImpl;
import com.android.server.firmwareupdate.FirmwareUpdater;
import com.android.server.firmwareupdate.IFirmwareUpdateService;
import com.android.server.gpio.GPIOServiceImpl;
import com.android.server.gpio.IGPIOService;
import com.android.server.i2c.I2CServiceImpl;
import com.android.server.i2c.II2CService;
import com.android.server.pwm.IPWMService;
import com.android.server.pwm.PWMServiceImpl;
import com.android.server.recoverysystem.RecoveryService;
import com.android.server.serial.ISerialPortService;
import com.android.server.serial.SerialPortServiceImpl;
import com.android.server.spi.ISPIService;
import com.android.server.spi.SPIServiceImpl;
import com.android.server.system.cpu.CPUServiceImpl;
import com.android.server.system.cpu.ICPUService;
import com.android.server.system.gpu.GPUServiceImpl;
import com.android.server.system.gpu.IGPUService;
import com.android.server.system.memory.IMemoryService;
import com.android.server.system.memory.MemoryServiceImpl;
import com.android.server.trustfence.ITrustfenceService;
import com.android.server.trustfence.TrustfenceServiceImpl;
import com.android.server.update.UpdateEngineService;
import com.android.server.watchdog.AppWatchdogServiceImpl;
import com.android.server.watchdog.IWatchdogService;
import com.android.server.watchdog.WatchdogServiceImpl;

/**
 * Joins part 006: the board's hardware and cloud connector services, each under its interface's
 * name, the application watchdog and the A/B updater as local services. Host services that these need and that the host
 * lacks (the board's native daemon, recovery, ethernet, update_engine) come up first, as stand-ins.
 */
public final class Part006 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
        // These run before any part 006 service is built, so a service that looks up a host name
        // while it is constructed can find it.
        host(DigiNativeService.NAME, new DigiNativeService());
        host(RecoveryService.NAME, new RecoveryService(context));
        host(EthernetService.NAME, new EthernetService());
        host(UpdateEngineService.NAME, new UpdateEngineService());

        // Each service is registered under its interface's fully qualified class name, for example
        // "com.android.server.adc.IADCService", so clients must look it up by that exact string.
        Start.addService(IADCService.class.getName(), new ADCServiceImpl(context));
        Start.addService(ICANService.class.getName(), new CANServiceImpl(context));
        Start.addService(IGPIOService.class.getName(), new GPIOServiceImpl(context));
        Start.addService(II2CService.class.getName(), new I2CServiceImpl(context));
        Start.addService(IPWMService.class.getName(), new PWMServiceImpl(context));
        Start.addService(ISPIService.class.getName(), new SPIServiceImpl(context));
        Start.addService(ISerialPortService.class.getName(), new SerialPortServiceImpl(context));
        Start.addService(ICPUService.class.getName(), new CPUServiceImpl(context));
        Start.addService(IGPUService.class.getName(), new GPUServiceImpl(context));
        Start.addService(IMemoryService.class.getName(), new MemoryServiceImpl(context));
        Start.addService(ITrustfenceService.class.getName(), new TrustfenceServiceImpl(context));
        // The binder watchdog here is separate from the application watchdog added below, which is
        // reachable only in-process by its class.
        Start.addService(IWatchdogService.class.getName(), new WatchdogServiceImpl(context));
        Start.addService(IFirmwareUpdateService.class.getName(), new FirmwareUpdateServiceImpl(context));
        Start.addService(ICloudConnectorService.class.getName(), new CloudConnectorServiceImpl(context));

        Start.addLocal(AppWatchdogServiceImpl.class, new AppWatchdogServiceImpl());
        // bind() is called before addLocal, so the updater becomes visible to other local-service
        // users only after bind returns; if bind throws, start stops and no updater is added.
        FirmwareUpdater updater = new FirmwareUpdater(new UpdateEngine());
        updater.bind();
        Start.addLocal(FirmwareUpdater.class, updater);
    }

    private static void host(String name, IBinder service) {
        if (ServiceManager.checkService(name) == null) {
            Start.addService(name, service);
        }
    }
}
