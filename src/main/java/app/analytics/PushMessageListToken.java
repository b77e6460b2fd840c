package app.analytics;

import java.util.List;

import model.PushEvent;
import reflect.TypeTokenBase;

public class PushMessageListToken extends TypeTokenBase<List<PushEvent>> {}
