package model;

public class WaiterInfo {
}
