package cn.org.bjca.valuebean;

/**
 * 设备信息
 */
public class DeviceObject {

	/*
	 * 设备ID号
	 */
	private String id = null;

	/*
	 * 设备名称
	 */
	private String deviceName = null;

	/*
	 * 厂商名称
	 */
	private String providerName = null;

	/*
	 * 设备dll名称
	 */
	private String dllName = null;

	/**
	 * Constructor for DeviceObject.
	 */
	public DeviceObject() {
		// Leaves id, deviceName, providerName and dllName null until their setters run.
		super();
	}

	/**
	 * Constructor for DeviceObject.
	 */
	public DeviceObject(String devid, String devname, String devprov,
			String devdll) {
		// Arguments map in order to id, deviceName, providerName and dllName. None is checked, so
		// nulls are kept as given.
		super();
		this.id = devid;
		this.deviceName = devname;
		this.providerName = devprov;
		this.dllName = devdll;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @return the dllName
	 */
	public String getDllName() {
		return dllName;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the providerName
	 */
	public String getProviderName() {
		return providerName;
	}

	/**
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @param dllName
	 *            the dllName to set
	 */
	public void setDllName(String dllName) {
		this.dllName = dllName;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param providerName
	 *            the providerName to set
	 */
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

}
